/*
 * Declares an empty public class with no fields or methods.
 */
package ch.ethz.bachelorthesis.jni;

public class perfectshot
{
}

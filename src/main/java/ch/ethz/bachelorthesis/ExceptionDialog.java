/*
 * Static helpers that build an AlertDialog with a message and either one neutral button or a
 * positive and negative pair, then show it at once. Each public overload passes its arguments to
 * one of the two private builders; the overloads that take no button text use "OK".
 */
package ch.ethz.bachelorthesis;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;

public class ExceptionDialog {
	
	public static void showDialog(Context context, String msg){
		
		// With a null listener, clicking the button only dismisses the dialog.
		Builder builder = newDialog(context, msg, "OK", null);
		builder.create().show();
		
	}
	
	public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener){
		
		Builder builder = newDialog(context, msg, "OK", listener);
		builder.create().show();
		
	}
	
	public static void showDialog(Context context, String msg, String buttonTxt, DialogInterface.OnClickListener listener){
		
		Builder builder = newDialog(context, msg, buttonTxt, listener);
		builder.create().show();
		
	}
	
	public static void showDialog(Context context, String msg, String firstButtonTxt, String secondButtonTxt, DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener){
		
		Builder builder = newDialog(context, msg, firstButtonTxt, secondButtonTxt, firstListener, secondListener);
		builder.create().show();
		
	}
	
	
	private static Builder newDialog(Context context, String msg, String buttonTxt, DialogInterface.OnClickListener listener){
		
		Builder builder = new Builder(context);
		builder.setMessage(msg); 
		// A single neutral button, whose listener receives the click before the dialog closes.
		builder.setNeutralButton(buttonTxt, listener);
		
		return builder;
		
	}

	private static Builder newDialog(Context context, String msg, String firstButtonTxt, String secondButtonTxt, DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener){
		
		Builder builder = new Builder(context);
		builder.setMessage(msg); 
		// The first text and listener go on the positive button and the second on the negative
		// one; the platform decides where each appears on screen.
		builder.setPositiveButton(firstButtonTxt, firstListener);
		builder.setNegativeButton(secondButtonTxt, secondListener);
		
		return builder;
		
	}
	
}

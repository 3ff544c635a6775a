/*
 * Loads typefaces from the app's asset fonts folder and applies them to views. A constructed
 * instance loads five faces once and keeps them in fields, while the static getters read the asset
 * again on each call. setFont walks a view tree depth-first and sets the face on each text view it
 * reaches.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class TypeFaceHandler {

	Typeface robotoLight;
    Typeface ubuntuLight;
    Typeface ubuntuRegular;
    
    Typeface openSans;
    Typeface openSansExtraBold;
	/**
	 * Each face is read from its asset here, so a missing file fails at construction rather than
	 * at first use.
	 */
	public TypeFaceHandler(Context context) {
		robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-light.ttf");
        ubuntuLight = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-light.ttf");
        ubuntuRegular = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-regular.ttf");

        openSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold-webfont.ttf");
        openSansExtraBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold-webfont.ttf");
	}
	
	public Typeface getRobotoLight() {
		return robotoLight;
	}
	
	public static Typeface getUbuntuLight(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-L.ttf");
	}
	public static Typeface getUbuntuRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-regular.ttf");
	}
	
	public static Typeface getOpenSansExtraBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-ExtraBold-webfont.ttf");
	}
	
	
	/**
	 * Visits direct children and recurses into nested groups; the group itself is not styled, and
	 * views that are neither text views nor groups are left unchanged.
	 */
	public static void setFont(ViewGroup group, Typeface font) {
	    int count = group.getChildCount();
	    View v;
	    for(int i = 0; i < count; i++) {
	        v = group.getChildAt(i);
	        if(v instanceof TextView) {
	            ((TextView)v).setTypeface(font);
	        } else if(v instanceof EditText) {
	            ((EditText)v).setTypeface(font);
	        } else if(v instanceof ViewGroup) {
	            setFont((ViewGroup)v, font);
	        }
	    }
	}

}

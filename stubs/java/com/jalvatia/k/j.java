/*
 * Stand-in for the more-games ad SDK: reads a layout attribute and loads an image from the assets.
 */
package com.jalvatia.k;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvatia.exception.PBException;

import java.io.IOException;
import java.io.InputStream;

public class j {
    /**
     * The value of the attribute called name in attrs, or null; when required, a missing one is
     * an error.
     */
    public static String a(String name, Context context, AttributeSet attrs, boolean required)
            throws PBException {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        if (required) {
            throw new PBException(2006, "attribute " + name + " is missing.");
        }
        return null;
    }

    public static Drawable b(Activity activity, String fileName) throws PBException {
        try (InputStream in = activity.getAssets().open(fileName)) {
            return new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new PBException(2005, "asset " + fileName + " not found.");
        }
    }
}

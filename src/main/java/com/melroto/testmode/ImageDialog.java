/*
 * Shows one image in a dialog that only its close button dismisses. The URL can be set before or
 * after the view is built: onCreateView applies a URL set earlier, and setUrl loads at once when
 * the view already exists. Both use one rule: a URL longer than 10 characters is loaded without
 * the memory cache and falls back to a blank drawable on error, while a shorter one shows the
 * blank drawable.
 */
package com.melroto.testmode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ImageDialog extends DialogFragment {
    private AppCompatImageView imageView;
    private String             url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_dialog, container, false);
        // Back and outside taps no longer close the dialog.
        setCancelable(false);
        imageView = view.findViewById(R.id.image);
        AppCompatButton close = view.findViewById(R.id.close_image);

        // A URL set before the view existed is loaded now.
        if (url != null) {
            if (url.length() > 10)
                Picasso.get()
                        .load(url)
                        .error(R.drawable.blank)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            else
                Picasso.get()
                        .load(R.drawable.blank)
                        .into(imageView);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setUrl(final String url) {
        this.url = url;
        // Before onCreateView the URL is only stored and loaded there.
        if (imageView != null) {
            if (url.length() > 10)
                Picasso.get()
                        .load(url)
                        .error(R.drawable.blank)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            else
                Picasso.get()
                        .load(R.drawable.blank)
                        .into(imageView);
        }
    }
}

/*
 * Previews an image file by loading the arguments' file path into a PhotoView with Glide. Glide's
 * callbacks feed the base class, so a successful load notifies the listener and arms auto hide,
 * and a failure is reported as an error. Taps toggle the controls and each touch restarts the hide
 * countdown.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.widgets.photoview.PhotoView;
import net.evvotec.sync.util.glide.GlideRequestBuilder;
import net.evvotec.sync.util.glide.GlideRequestManager;

public class ImagePreviewFragment extends BaseMediaFragment implements com.bumptech.glide.request.RequestListener {

    /**
     * Image's extension suffixes available for load
     */
    private static final String[] EXTENSIONS = new String[]{".png", ".jpg", ".jpeg", ".bmp", ".gif"};

    private PhotoView imageView;

    public static boolean isImageFile(String name) {
        // Compares the text from the last dot on, ignoring case: "Photo.JPG" matches, "a.jpg.zip"
        // gives ".zip" and fails, and a name without a dot fails.
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            String ext = name.substring(name.lastIndexOf("."));
            for (String extension : EXTENSIONS) {
                if (ext.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_preview_image, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        imageView = (PhotoView) view.findViewById(R.id.image_view);
        imageView.setOnClickListener(new ToggleClickListener(this));
        imageView.addTouchListener(new HideTimerTouchListener(this));
        loadContent();
    }

    @Override
    public void loadContent() {
        // The path comes from the arg_file_path argument and is turned into a file URI.
        String path = getArguments() == null ? null : getArguments().getString("arg_file_path");
        if (imageView != null) {
            GlideRequestManager glideRequests = EmailLinkIntents.with(imageView);
            Uri parse = Uri.parse("file://" + path);
            RequestBuilder glideRequest = glideRequests.asDrawable();
            // Loads the file URI with full disk caching and fit-center scaling, reporting the
            // result to this fragment.
            glideRequest.load(parse);
            ((GlideRequestBuilder) glideRequest).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .optionalFitCenter().listener(this)
                    .into(imageView);
        }
    }

    @Override
    public boolean onResourceReady(Object drawable, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide hand the image to the view as usual.
        return notifyImageLoaded();
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        // Returning true tells Glide the failure is handled, so the target's own failure handling
        // is skipped.
        notifyError(e);
        return true;
    }

    public boolean notifyImageLoaded() {
        notifyLoadFinished();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            // Clears the drawable so the view no longer holds the image once destroyed.
            imageView.setImageDrawable(null);
        }
    }
}

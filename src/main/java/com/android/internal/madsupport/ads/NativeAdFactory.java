/*
 * Builds and binds the view for a native ad in one of three layouts, using bitmaps read from the
 * ad file cache. createView inflates the layout that matches the AdType, then a bind method fills
 * the icon, title, body and call-to-action text. The full native layout also gets its media view.
 * Each bind registers its clickable views with NativeAdView, together with the details and the
 * callback. Any failure makes createView return whatever it holds: the possibly partly bound view,
 * or null if inflation failed.
 */
package com.android.internal.madsupport.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.android.internal.madsupport.widget.MediaView;
import com.android.internal.madsupport.widget.NativeAdView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.ResourceIds;
import unnamed.StringUtils;

public class NativeAdFactory {

    static NativeAdView createView(Context ctx, NativeMAdDetails details, AdType type, NativeAdCallback listener) {
        NativeAdView ad = null;

        // A null type yields null without inflating anything.
        if (type == null) return null;
        try {
            LayoutInflater inflater = LayoutInflater.from(ctx);

            if (inflater == null) return null;

            // Any type other than the two native ones, including TYPE_BANNER, falls through to the
            // banner layout.
            switch (type) {
                case TYPE_NATIVE:
                    // Inflated without a parent, so the caller must attach the returned view
                    // itself.
                    ad = (NativeAdView) inflater.inflate(ResourceIds.Layout.mad_layout_native, null, false);
                    bindNative(ad, details, listener);
                    break;
                case TYPE_NATIVE_BANNER:
                    ad = (NativeAdView) inflater.inflate(ResourceIds.Layout.mad_layout_native_banner, null, false);
                    bindNativeBanner(ad, details, listener);
                    break;
                default:
                    ad = (NativeAdView) inflater.inflate(ResourceIds.Layout.mad_layout_banner, null, false);
                    bindBanner(ad, details, listener);
                    break;
            }
        } catch (Throwable t) {
        }
        return ad;
    }

    /**
     * Matches bindNativeBanner except for the layout inflated beforehand; icon, title and call to
     * action are clickable, the body is not.
     */
    private static void bindBanner(NativeAdView ad, NativeMAdDetails details, NativeAdCallback listener) {
        ImageView icon = ad.findViewById(ResourceIds.Id.mad_ad_icon);
        TextView title = ad.findViewById(ResourceIds.Id.mad_ad_title);
        TextView body = ad.findViewById(ResourceIds.Id.mad_ad_body);
        TextView cta = ad.findViewById(ResourceIds.Id.mad_ad_cta);

        // set icon
        icon.setImageBitmap(loadBitmap(ad.getContext(), details.getIcon()));

        CharSequence adTitle = details.hasTitle() ? StringUtils.fromHtml(details.getTitle()) : "";
        CharSequence adBody = details.hasBody() ? StringUtils.fromHtml(details.getBody()) : "";

        // set texts
        title.setText(adTitle);
        body.setText(adBody);
        // Without a call to action, the layout's own text is left in place.
        if (details.hasCallToAction()) cta.setText(StringUtils.fromHtml(details.getCallToAction()));

        // enable click
        List<View> clickables = Arrays.asList(icon, title, cta);
        ad.setClickableViews(clickables, details, listener);
    }

    private static void bindNativeBanner(NativeAdView ad, NativeMAdDetails details, NativeAdCallback listener) {
        ImageView icon = ad.findViewById(ResourceIds.Id.mad_ad_icon);
        TextView title = ad.findViewById(ResourceIds.Id.mad_ad_title);
        TextView body = ad.findViewById(ResourceIds.Id.mad_ad_body);
        TextView cta = ad.findViewById(ResourceIds.Id.mad_ad_cta);

        // set icon
        icon.setImageBitmap(loadBitmap(ad.getContext(), details.getIcon()));

        CharSequence adTitle = details.hasTitle() ? StringUtils.fromHtml(details.getTitle()) : "";
        CharSequence adBody = details.hasBody() ? StringUtils.fromHtml(details.getBody()) : "";

        // set texts
        title.setText(adTitle);
        body.setText(adBody);
        if (details.hasCallToAction()) cta.setText(StringUtils.fromHtml(details.getCallToAction()));

        // enable click
        List<View> clickables = Arrays.asList(icon, title, cta);
        ad.setClickableViews(clickables, details, listener);
    }

    /**
     * Like the banner binders, but also fills the media view with the cached image and the
     * details, and makes the media view clickable.
     */
    private static void bindNative(NativeAdView ad, NativeMAdDetails details, NativeAdCallback listener) {
        ImageView icon = ad.findViewById(ResourceIds.Id.mad_ad_icon);
        MediaView media = ad.findViewById(ResourceIds.Id.mad_media_view);
        TextView title = ad.findViewById(ResourceIds.Id.mad_ad_title);
        TextView body = ad.findViewById(ResourceIds.Id.mad_ad_body);
        TextView cta = ad.findViewById(ResourceIds.Id.mad_ad_cta);


        // set icon
        icon.setImageBitmap(loadBitmap(ad.getContext(), details.getIcon()));

        // set media
        ad.setMediaView(media, loadBitmap(ad.getContext(), details.getImage()), details);

        // set texts
        CharSequence adTitle = details.hasTitle() ? StringUtils.fromHtml(details.getTitle()) : "";
        CharSequence adBody = details.hasBody() ? StringUtils.fromHtml(details.getBody()) : "";

        // set texts
        title.setText(adTitle);
        body.setText(adBody);
        if (details.hasCallToAction()) cta.setText(StringUtils.fromHtml(details.getCallToAction()));

        // enable click
        List<View> clickables = Arrays.asList(icon, media, title, cta);
        ad.setClickableViews(clickables, details, listener);
    }

    /**
     * Returns null when the named file is not cached; BitmapFactory.decodeFile also gives null for
     * data it cannot decode.
     */
    public static Bitmap loadBitmap(Context ctx, String name) {
        try {
            File cachedFile = AdFileStore.getFile(ctx, name);
            return cachedFile.exists() ? BitmapFactory.decodeFile(cachedFile.getPath()) : null;
        } catch (Throwable ignored) {
            // Any Throwable, including OutOfMemoryError from a large image, triggers a
            // garbage-collection request and a null result.
            System.gc();
        }
        return null;
    }
}

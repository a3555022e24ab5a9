package com.android.internal.madsupport.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.StringUtils;

/**
 * One house ad as read by NativeMAdDetailsParser. Parcelable so that AdLoader can hand it to
 * MAdActivity in an intent extra.
 */
public class NativeMAdDetails implements Parcelable {

    private final String title;
    private final String icon;
    private final String sponsored;
    private final String body;
    private final String image;
    private final String callToAction;
    private final String videoUrl;
    private final String clickUrl;
    private final String packageName;

    public NativeMAdDetails(String title, String icon, String sponsored, String body, String image,
                            String callToAction, String videoUrl, String clickUrl, String packageName) {
        this.title = title;
        this.icon = icon;
        this.sponsored = sponsored;
        this.body = body;
        this.image = image;
        this.callToAction = callToAction;
        this.videoUrl = videoUrl;
        this.clickUrl = clickUrl;
        this.packageName = packageName;
    }

    protected NativeMAdDetails(Parcel in) {
        title = in.readString();
        icon = in.readString();
        sponsored = in.readString();
        body = in.readString();
        image = in.readString();
        callToAction = in.readString();
        videoUrl = in.readString();
        clickUrl = in.readString();
        packageName = in.readString();
    }

    public static final Creator<NativeMAdDetails> CREATOR = new Creator<NativeMAdDetails>() {
        @Override
        public NativeMAdDetails createFromParcel(Parcel in) {
            return new NativeMAdDetails(in);
        }

        @Override
        public NativeMAdDetails[] newArray(int size) {
            return new NativeMAdDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(sponsored);
        dest.writeString(body);
        dest.writeString(image);
        dest.writeString(callToAction);
        dest.writeString(videoUrl);
        dest.writeString(clickUrl);
        dest.writeString(packageName);
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getSponsored() {
        return sponsored;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean hasTitle() {
        return !StringUtils.isBlank(title);
    }

    public boolean hasIcon() {
        return !StringUtils.isBlank(icon);
    }

    public boolean hasSponsored() {
        return !StringUtils.isBlank(sponsored);
    }

    public boolean hasBody() {
        return !StringUtils.isBlank(body);
    }

    public boolean hasImage() {
        return !StringUtils.isBlank(image);
    }

    public boolean hasCallToAction() {
        return !StringUtils.isBlank(callToAction);
    }

    public boolean hasVideo() {
        return !StringUtils.isBlank(videoUrl);
    }
}

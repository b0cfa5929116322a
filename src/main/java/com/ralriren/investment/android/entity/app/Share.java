package com.ralriren.investment.android.entity.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * What a share offers: type 1 is a web link (title, description, url and a thumbnail fetched
 * from imageUrl), type 2 an image or file (attachments, local paths). shareMenuList names the
 * targets to offer; empty means all. The page or JS bridge fills it; fastjson builds it with the
 * no-arg constructor, which makes a link share.
 */
public class Share implements Parcelable {

    public static final int TYPE_LINK = 1;
    public static final int TYPE_IMAGE = 2;

    private int type = TYPE_LINK;
    private String title;
    private String description;
    private String url;
    private String imageUrl;
    private String[] attachments;
    private String[] shareMenuList;
    /** Thumbnail of a link share, once downloaded; the share targets recycle copies of it. */
    private Bitmap bitmap;
    /** Held here because Picasso keeps targets only weakly. */
    private transient Target thumbnailTarget;

    public Share() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public Share(int type) {
        this();
        this.type = type;
    }

    protected Share(Parcel in) {
        this();
        this.type = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.attachments = in.createStringArray();
        this.shareMenuList = in.createStringArray();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Called when a screen takes the share: for a link share without a thumbnail, starts
     * downloading the one at imageUrl.
     */
    public void setActivity(final Activity activity) {
        if (activity == null || type != TYPE_LINK || bitmap != null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        thumbnailTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                bitmap = loaded;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso loads only from the main thread; the JS bridge calls from its own
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(activity).load(imageUrl).into(thumbnailTarget);
            }
        });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String[] getAttachments() {
        return attachments;
    }

    /** One local file path, or several. */
    public void setAttachments(String... attachments) {
        this.attachments = attachments;
    }

    public String[] getShareMenuList() {
        return shareMenuList;
    }

    public void setShareMenuList(String[] shareMenuList) {
        this.shareMenuList = shareMenuList;
    }

    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeStringArray(this.attachments);
        dest.writeStringArray(this.shareMenuList);
        dest.writeParcelable(this.bitmap, flags);
    }

    public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}

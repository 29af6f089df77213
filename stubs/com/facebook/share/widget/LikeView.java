// Stand-in for the Facebook SDK's Like button (it needs Facebook sign-in, its servers and an
// initialised Facebook app): a FrameLayout that keeps its style, auxiliary position, object and
// error listener.
package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.FacebookException;

public class LikeView extends FrameLayout {

    public enum Style { STANDARD, BUTTON, BOX_COUNT }

    public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

    public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private Style likeViewStyle = Style.STANDARD;
    private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.BOTTOM;
    private String objectId;
    private ObjectType objectType = ObjectType.UNKNOWN;
    private OnErrorListener onErrorListener;

    public LikeView(Context context) {
        super(context);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
        this.likeViewStyle = likeViewStyle;
    }

    public Style getLikeViewStyle() {
        return likeViewStyle;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
        this.auxiliaryViewPosition = auxiliaryViewPosition;
    }

    public AuxiliaryViewPosition getAuxiliaryViewPosition() {
        return auxiliaryViewPosition;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * The listener is kept but never called, and the view stays empty, where the SDK's view draws
     * the Like button and reports failures here.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }
}

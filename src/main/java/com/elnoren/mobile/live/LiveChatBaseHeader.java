/*
 * A horizontal LinearLayout base for live chat header views, holding one OnLiveChatHeaderListener
 * for header events such as title changes, button clicks and sent text.
 * EmptyLiveChatHeaderListener implements every callback as a no-op, so a caller can override only
 * the ones it needs.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LiveChatBaseHeader extends LinearLayout{

    /**
     * Null until setOnLiveChatHeaderListener is called. This class only stores it, so any code
     * that invokes it has to allow for null.
     */
    public OnLiveChatHeaderListener listener;

    /**
     * 把当前布局初始化为horizontal
     */
    public void initHorizontalLayout(){
        setOrientation(HORIZONTAL);
    }

    public void setOnLiveChatHeaderListener(OnLiveChatHeaderListener listener){
        this.listener = listener;
    }

    /**
     * onSendClick carries a String, while onSend and onTextChanged carry CharSequence text.
     */
    public interface OnLiveChatHeaderListener {

        void onTitleChanged(CharSequence title);

        void onSubTitleChanged(CharSequence subTitle);

        void onBackClicked();

        void onShareClicked();

        void onMoreClicked();

        void onFullScreenClicked();

        void onCloseClicked();

        void onMuteClicked();

        void onForbiddenClick();

        void onRewardClick();

        void onNoteClick();

        void onEmojiClick();

        void onKeyboardClick();

        void onPraiseClick();

        void onSendClick(String content);

        void onSend(CharSequence text);

        void onTextChanged(CharSequence text);

        void onAvatarClick();

        void onHeaderReset();
    }

    /**
     * All nineteen methods are empty, so a subclass overrides only what it handles.
     */
    public static class EmptyLiveChatHeaderListener implements OnLiveChatHeaderListener {

        @Override
        public void onTitleChanged(CharSequence title) {

        }

        @Override
        public void onSubTitleChanged(CharSequence subTitle) {

        }

        @Override
        public void onBackClicked() {

        }

        @Override
        public void onShareClicked() {

        }

        @Override
        public void onMoreClicked() {

        }

        @Override
        public void onFullScreenClicked() {

        }

        @Override
        public void onCloseClicked() {

        }

        @Override
        public void onMuteClicked() {

        }

        @Override
        public void onForbiddenClick() {
        }

        @Override
        public void onRewardClick() {
        }

        @Override
        public void onNoteClick() {
        }

        @Override
        public void onEmojiClick() {
        }

        @Override
        public void onKeyboardClick() {
        }

        @Override
        public void onPraiseClick() {
        }

        @Override
        public void onSendClick(String content) {
        }

        @Override
        public void onSend(CharSequence text) {
        }

        @Override
        public void onTextChanged(CharSequence text) {
        }

        @Override
        public void onAvatarClick() {
        }

        @Override
        public void onHeaderReset() {
        }
    }

    /**
     * The one- and two-argument constructors chain to the three-argument one with null attributes
     * and default style 0, so every construction path sets horizontal orientation.
     */
    public LiveChatBaseHeader(Context context) {
        this(context, null);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHorizontalLayout();
    }
}

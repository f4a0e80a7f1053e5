package ctrip.base.logical.model.exchangeModel;

import android.os.Bundle;

import ctrip.android.activity.model.CtripDialogType;

/**
 * Stand-in for the platform's dialog description: its kind, tag, title, text, button texts, and
 * whether back (backable), a touch outside (spaceable) or a cancel button on a progress wait
 * (bussinessCancleable) closes it. Kept as the Bundle that the dialog fragment is built from.
 */
public class CtripDialogExchangeModel {
    public static final String TYPE = "type", TAG = "tag", TITLE = "title", CONTENT = "content",
            POSITIVE = "positive", NEGATIVE = "negative", BACKABLE = "backable", SPACEABLE = "spaceable",
            BUSSINESS_CANCLEABLE = "bussinessCancleable";
    private final Bundle values;

    private CtripDialogExchangeModel(Bundle values) {
        this.values = values;
    }

    public String getTag() {
        return values.getString(TAG);
    }

    public Bundle toBundle() {
        return new Bundle(values);
    }

    public static class CtripDialogExchangeModelBuilder {
        private final Bundle values = new Bundle();

        public CtripDialogExchangeModelBuilder(CtripDialogType type, String tag) {
            values.putString(TYPE, type.name());
            values.putString(TAG, tag);
            values.putString(POSITIVE, "确定");
            values.putString(NEGATIVE, "取消");
            values.putBoolean(BACKABLE, true);
            values.putBoolean(SPACEABLE, true);
        }

        public CtripDialogExchangeModelBuilder setTag(String tag) {
            values.putString(TAG, tag);
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(String title) {
            values.putString(TITLE, title);
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(String content) {
            values.putString(CONTENT, content);
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String text) {
            values.putString(POSITIVE, text);
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String text) {
            values.putString(NEGATIVE, text);
            return this;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            values.putBoolean(BACKABLE, backable);
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            values.putBoolean(SPACEABLE, spaceable);
            return this;
        }

        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean cancelable) {
            values.putBoolean(BUSSINESS_CANCLEABLE, cancelable);
            return this;
        }

        public CtripDialogExchangeModel creat() {
            return new CtripDialogExchangeModel(new Bundle(values));
        }
    }
}

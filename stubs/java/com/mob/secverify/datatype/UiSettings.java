// Stand-in for MobTech SecVerify's authorization-page settings; the stand-in shows no page, so the values are accepted and not kept.
package com.mob.secverify.datatype;

public class UiSettings {
    private UiSettings() {
    }

    public static class Builder {
        public Builder setDialogTheme(boolean dialogTheme) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setBackgroundImgId(int resId) {
            return this;
        }

        public Builder setNumberOffsetY(int offset) {
            return this;
        }

        public Builder setLoginBtnOffsetY(int offset) {
            return this;
        }

        public Builder setLoginBtnImgId(int resId) {
            return this;
        }

        public Builder setSwitchAccOffsetY(int offset) {
            return this;
        }

        public Builder setSwitchAccColorId(int color) {
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            return this;
        }

        public Builder setAgreementOffsetY(int offset) {
            return this;
        }

        public Builder setAgreementColorId(int color) {
            return this;
        }

        public Builder setAgreementBaseTextColorId(int color) {
            return this;
        }

        public Builder setAgreementTextWithUnderLine(boolean underline) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setDialogHeight(int height) {
            return this;
        }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}

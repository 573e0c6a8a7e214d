// Small replacement for AppIntro (not served by any registry): slides in a pager with Skip, Next and Done; Skip and Done call the subclass.
package com.github.appintro;

public abstract class AppIntroPageTransformerType {
    public static final class Fade extends AppIntroPageTransformerType {
        public static final Fade INSTANCE = new Fade();
    }
}

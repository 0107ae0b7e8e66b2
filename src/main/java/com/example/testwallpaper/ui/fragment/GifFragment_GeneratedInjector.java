/*
 * Declares a contract with one void method that accepts a GifFragment for an implementer to inject
 * into.
 */
package com.example.testwallpaper.ui.fragment;

public interface GifFragment_GeneratedInjector {
  void injectGifFragment(GifFragment gifFragment);
}

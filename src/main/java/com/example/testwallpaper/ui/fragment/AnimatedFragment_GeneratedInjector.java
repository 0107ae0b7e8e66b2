/*
 * Declares a contract with one void method that accepts an AnimatedFragment for an implementer to
 * inject into.
 */
package com.example.testwallpaper.ui.fragment;

public interface AnimatedFragment_GeneratedInjector {
  void injectAnimatedFragment(AnimatedFragment animatedFragment);
}

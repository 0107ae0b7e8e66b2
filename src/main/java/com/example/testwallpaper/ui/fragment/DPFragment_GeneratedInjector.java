/*
 * Declares a contract with one void method that accepts a DPFragment for an implementer to inject
 * into.
 */
package com.example.testwallpaper.ui.fragment;

public interface DPFragment_GeneratedInjector {
  void injectDPFragment(DPFragment dPFragment);
}

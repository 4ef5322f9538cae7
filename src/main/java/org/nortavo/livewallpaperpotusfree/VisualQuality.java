/*
 * Four rendering quality levels, declared from High down to Off.
 */
package org.nortavo.livewallpaperpotusfree;

public enum VisualQuality {
    High,
    Medium,
    Low,
    Off
}

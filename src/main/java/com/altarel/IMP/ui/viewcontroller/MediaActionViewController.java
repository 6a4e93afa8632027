package com.altarel.IMP.ui.viewcontroller;

/**
 * The panel offering what can be done with a media item; the system's chooser shows it.
 */
public class MediaActionViewController extends ViewController {
}

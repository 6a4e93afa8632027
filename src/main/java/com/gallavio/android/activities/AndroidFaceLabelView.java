/*
 * Label screen variant that adds a face menu when the label's origin is FACE and uses
 * face-specific wording. onCreateOptionsMenu lets the base build its menu, then inflates
 * menu_label_face and retitles its rename item, but only for face labels. Choosing rename opens a
 * name prompt, and other items go to the base activity. The titles for finishing an item pick and
 * for changing the cover are overridden with face strings.
 */
package com.gallavio.android.activities;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.platform.DialogManager;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

public class AndroidFaceLabelView extends BaseLabelActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        inflateFaceMenu(menu, inflater);

        return true;
    }

    private void inflateFaceMenu(Menu menu, MenuInflater inflater) {

        Label label = getLabel();
        // A null label, or an origin other than FACE, leaves the menu without face items.
        if (label != null) {
            try {
                // An unknown origin throws InvalidOriginException; it is printed and the face
                // items are left out rather than failing the menu.
                Labels.Origin origin = Labels.Origin.from(label.getOrigin());
                if (origin == Labels.Origin.FACE) {
                    inflater.inflate(R.menu.menu_label_face, menu);

                    setupFaceMenu(menu);
                }
            } catch (Labels.Origin.InvalidOriginException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // labelItem is passed, but renameLabel reads labelItem and labelId directly.
        if (menuItem.getItemId() == R.id.menu_label_rename) {
            renameLabel(labelItem);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Asks the person's name, prefilled with the current one. An empty name is ignored and the
     * label keeps its name; cancel changes nothing.
     */
    @Override
    public void renameLabel(Label label) {
        Localization loc = controller.getLocalization();
        DialogManager.getInstance().promptForText(this, loc.getString("label_view_menu_name_face"),
                labelItem.getName(), false, loc.getString("dialog_ok"), name -> {
            if (!name.isEmpty()) {
                getLabelActions().rename(new Label(labelId.longValue(), name));
            }
        }, loc.getString("dialog_cancel"), null);
    }

    @Override
    protected String getPickItemsDoneTitle() {
        return controller.getLocalization().getString("menu_pick_item_from_source_done_for_face_cover");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getChangeCoverTitle() {
        return controller.getLocalization().getString("label_view_menu_face_change_cover");
    }

    private void setupFaceMenu(Menu menu) {
        Localization loc = Controller.getInstance().getLocalization();
        MenuItem renameMenu = menu.findItem(R.id.menu_label_rename);
        // Assumes menu_label_face contains menu_label_rename; this is only called right after that
        // menu is inflated.
        renameMenu.setTitle(loc.getString("label_view_menu_name_face"));
    }
}

/*
 * Label screen for editable labels, with a menu to add items, rename, get a link, remove sharing,
 * play a montage, delete and view members. Most actions build a Label from labelId and forward it
 * to getLabelActions(). onCreateOptionsMenu builds the menu through a new LabelsMenuProvider,
 * using an edit flag from LabelHelper, and keeps the Menu so the multiselect item can be moved
 * between the overflow and the action bar. refresh reloads labelItem from the controller and
 * rebuilds the menu. onResume also opens the members screen once when the activity was launched
 * with a user notification extra.
 */
package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.gallavio.android.DisplayUtils;
import com.gallavio.android.activities.view.LabelsMenuProvider;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelHelper;
import com.gallavio.client.services.LabelManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.ui.view.LabelActionsView;
import com.gallavio.platform.DialogManager;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

public class AndroidEditableLabelView extends BaseLabelActivity implements LabelActionsView {

    /**
     * Taken from the Controller singleton in onCreate and read in onCreateOptionsMenu to decide
     * whether the label can be edited.
     */
    protected LabelManager labelManager;

    /**
     * Stays null until onCreateOptionsMenu runs; the multiselect helpers do nothing while it is
     * null.
     */
    private Menu optionsMenu = null;
    LabelsMenuProvider labelsMenuProvider;

    @Override
    public void refresh() {
        super.refresh();
        // labelItem is reloaded by id before invalidateOptionsMenu, so the rebuilt menu and its
        // new LabelsMenuProvider see the current label.
        labelItem = controller.getLabels().getLabel(labelId.longValue());
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labelManager = Controller.getInstance().getLabelManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        optionsMenu = menu;

        // canEdit depends on the source plugin id and the label manager; it is passed to
        // LabelsMenuProvider, which fills the menu for labelItem.
        final boolean canEdit = LabelHelper.isEditable(sourcePlugin.getId(), labelManager, false);

        labelsMenuProvider = new LabelsMenuProvider(this, labelItem, getLabelActions(),canEdit);
        labelsMenuProvider.populateMenu(menu, labelItem);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (optionsMenu != null) {
            // The multiselect item goes back to SHOW_AS_ACTION_IF_ROOM only if the menu was ever
            // built.
            moveMultiselectToActionBar();
        }
    }

    /**
     * Handle the menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_label_addto: {
                launchPickItems(null,LaunchPickItemOptions.ADDTO);
                return true;
            }
            case R.id.menu_label_rename: {
                // renameLabel ignores its argument and works from labelItem and labelId, so
                // passing null is enough.
                renameLabel(null);
                return true;
            }
            case R.id.menu_label_get_link: {
                getLabelLink();
                return true;
            }
            case R.id.menu_label_remove_share: {
                removeLabelShare();
                return true;
            }
            case R.id.menu_label_play_montage: {
                playMontage();
                return true;
            }
            case R.id.menu_label_delete: {
                deleteLabel();
                return true;
            }
            case R.id.menu_label_view_members: {
                showLabelMembers();
                return true;
            }
        }
        // Ids not handled above fall through to the base activity.
        return super.onOptionsItemSelected(menuItem);
    }

    private void showLabelMembers() {
        Bundle extras = new Bundle();
        // The members screen gets the label id under EXTRA_LABEL_ID and is opened through the
        // display manager, not through a direct intent.
        extras.putLong("EXTRA_LABEL_ID", labelId);
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.LABEL_MEMBERS_SCREEN_ID, extras);
    }

   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // Every menu preparation pushes multiselect into the overflow, so it never shows as an
        // action button while this menu is prepared.
        moveMultiselectToOverflow();
        
        return true;
    }

  @Override
  protected void onResume() {
      super.onResume();
      
      if (optionsMenu != null) {
          moveMultiselectToOverflow();
      }
      Intent intent = getIntent();
      // Only the value USER_NOTIFICATION_TYPE opens the members screen; any other value leaves the
      // extra in place and does nothing.
      if(intent.hasExtra("EXTRA_LABEL_NOTIFICATION_TYPE")){
          String notificationType = intent.getStringExtra("EXTRA_LABEL_NOTIFICATION_TYPE");
          if(notificationType.equals("USER_NOTIFICATION_TYPE")){
              // Intent.getExtras returns a copy, so the edited bundle is written back with
              // replaceExtras; removing the extra first means a later onResume won't open the
              // members screen again.
              Bundle extras = intent.getExtras();
              extras.remove("EXTRA_LABEL_NOTIFICATION_TYPE");
              intent.replaceExtras(extras);
              showLabelMembers();
          } 
      }
  }
    
    private void moveMultiselectToOverflow() {
        setMultiselectShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);        
    }

    private void moveMultiselectToActionBar() {
        setMultiselectShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);        
    }

    private void setMultiselectShowAsAction(int action) {
        if (optionsMenu != null) {
            MenuItem menuItem = optionsMenu.findItem(R.id.menuid_enter_multiselect);
            if (menuItem != null) {
                menuItem.setShowAsAction(action);
            }
        }
    }

    protected void addItemsToLabel(long[] ids) {
        // DisplayUtils.toIdList converts the raw array, and the target Label carries only labelId
        // with a null name.
        getLabelActions().addItems(DisplayUtils.toIdList(ids), new Label(labelId.longValue(), null), false);        
    }

    protected void applyLabelName(String name) {
        // An empty name is dropped and the label keeps its current name.
        if(!name.isEmpty()) {
            getLabelActions().rename(new Label(labelId.longValue(), name));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only successful results with request code 4 are handled here; the picked ids are read
        // from the AndroidPickItemsFromSource_itemIds extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                {
                    // The picked item ids come back in the result bundle
                    Bundle args = data.getExtras();
                    long[] ids = args.getLongArray("AndroidPickItemsFromSource_itemIds");
                    addItemsToLabel(ids);
                }    
                break;
            }
        }
        // Every result, whatever its code or status, is also passed on to the label actions.
        getLabelActions().onActivityResult(requestCode, resultCode, data);
    }

    protected void getLabelLink() {
        getLabelActions().getLink(new Label(labelId.longValue(), null));
    }

    protected void removeLabelShare() {
        getLabelActions().removeShare(new Label(labelId.longValue(), null));
    }

    public void playMontage() {
        getLabelActions().playMontage(new Label(labelId.longValue(), null));
    }
    
    protected void deleteLabel() {
        // Unlike the other actions, delete passes the current name from labelItem along with the
        // id.
        getLabelActions().delete(new Label(labelId.longValue(), labelItem.getName()));
    }

	/**
	 * 
	 * {@inheritDoc}
	 */
    @Override
    public void renameLabel(Label label) {
        // Returns without prompting when canEditLabel() is false. The dialog title is localized
        // with the source plugin's display name, the field is prefilled with the current name, OK
        // passes the text to applyLabelName, and cancel has no callback.
        final Localization loc = controller.getLocalization();
        if(!canEditLabel()) {
            return;
        }
        
        DialogManager.getInstance().promptForText(this, loc.getLanguageWithParam("add_to_label_picker_add_label_dialog_title", sourcePlugin.getDisplayName()),
                labelItem.getName(), false, loc.getString("dialog_ok"), name -> {
            applyLabelName(name);
                }, loc.getString("dialog_cancel"), null);
    }
}

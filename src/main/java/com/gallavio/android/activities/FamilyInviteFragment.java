/*
 * Collects comma-separated addresses in an autocomplete field and posts them as one invitation
 * request. The field gets a contact adapter only while the contacts permission is held, either
 * when the view is created or later through onPermissionsResult. The host activity must forward
 * that result, because the request is made on the activity. send splits and trims the text,
 * replaces any request still running, and on success shows the localized count of those invited
 * and reports it to the listener. A failure only shows a message.
 */
package com.gallavio.android.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.composition.CompositionRoot;

import com.gallavio.android.ChipsAutoCompleteAdapter;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.util.VerifyResponseKt;
import com.gallavio.util.RxUtils;

import core.client.common.localization.Localization;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.ArrayList;
import java.util.List;

import pk.com.onecloud.cloud.R;

/**
 * Invites people into the user's family: the addresses typed into the field, separated by
 * commas, are sent to the server. While the app may read the device's contacts, the field
 * suggests them; it asks for that when it opens.
 */
public class FamilyInviteFragment extends Fragment {

    /** Told how the invite went. */
    public interface InviteListener {
        /**
         * Receives the same localized text that was shown to the user.
         */
        void onInviteResponse(String response);

        /**
         * Called right after onInviteResponse, and only on success; failures never reach the
         * listener.
         */
        void onInviteFinished();
    }

    /** The server's family invitations: `{"emails": [address]}` sent and answered with those invited. */
    interface FamilySapi {
        /**
         * Both the body and the answer are wrapped in BaseApiWrapper; the answer's data carries
         * the addresses the server returns as invited.
         */
        @POST("family/invitations")
        Single<BaseApiWrapper<Invitations>> invite(@Body BaseApiWrapper<Invitations> invitations);
    }

    static class Invitations {
        final List<String> emails;

        Invitations(List<String> emails) {
            this.emails = emails;
        }
    }

    /**
     * The code that onPermissionsResult matches; ActivityCompat delivers the answer to the
     * activity, not to this fragment.
     */
    static final int REQUEST_CONTACTS = 2;

    private InviteListener inviteListener;
    private MultiAutoCompleteTextView addresses;
    private Disposable sending;

    public void setInviteListener(InviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_invite, container, false);
        Localization localization = Controller.getInstance().getLocalization();
        addresses = view.findViewById(R.id.family_invite_addresses);
        addresses.setHint(localization.getString("family_invite_hint"));
        // With CommaTokenizer each suggestion completes only the text after the last comma and
        // appends a comma, which send later splits on.
        addresses.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        Button invite = view.findViewById(R.id.family_invite_send);
        invite.setText(localization.getString("family_invite_send"));
        invite.setOnClickListener(v -> send());
        // If the permission is already granted, suggestions start at once. Otherwise the request
        // is made, and the field works without suggestions until a grant reaches
        // onPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            suggestContacts();
        } else {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
        return view;
    }

    /**
     * Only the first result is checked because only one permission is requested; an empty array,
     * as a cancelled request gives, is ignored.
     */
    public void onPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            suggestContacts();
        }
    }

    private void suggestContacts() {
        // A new adapter is set on each call, so a repeated grant just replaces it.
        addresses.setAdapter(new ChipsAutoCompleteAdapter(requireContext(), null));
    }

    private void send() {
        List<String> emails = new ArrayList<>();
        for (String address : addresses.getText().toString().split(",")) {
            if (!address.trim().isEmpty()) {
                emails.add(address.trim());
            }
        }
        Controller controller = Controller.getInstance();
        Localization localization = controller.getLocalization();
        // A second tap while a request is pending cancels the first, so only the latest request
        // can show a result.
        RxUtils.dispose(sending);
        sending = CompositionRoot.getRestProvider().createAuthenticatedService(FamilySapi.class)
                .invite(new BaseApiWrapper<>(new Invitations(emails)))
                .map(answer -> {
                    // Runs on the io thread before the answer reaches the main thread; anything it
                    // throws goes to the error handler below.
                    VerifyResponseKt.verifyResponse(answer);
                    return answer.getData().emails;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invited -> {
                    // The count is the size of the list the server returned, which can differ from
                    // the number of addresses typed.
                    String response = localization.getLanguageWithCount("family_invite_sent", invited.size());
                    controller.getDisplayManager().showMessage(response);
                    inviteListener.onInviteResponse(response);
                    inviteListener.onInviteFinished();
                }, error -> controller.getDisplayManager().showMessage(
                        localization.getLanguageWithParam("family_invite_failed", error.getMessage())));
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps the callbacks from running once the view is gone; a later view
        // starts with no request.
        RxUtils.dispose(sending);
        super.onDestroyView();
    }
}

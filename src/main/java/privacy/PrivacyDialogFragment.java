/*
 * Shows the privacy policy text in an alert dialog whose single close button dismisses it; as a
 * DialogFragment it is restored along with its host.
 */
package privacy;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pellalix.makeover.facemaker.makeupcamera.R;

public class PrivacyDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_policy)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}

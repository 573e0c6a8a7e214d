/*
 * Displays one saved image named in the fragment arguments and lets the user delete, copy or share
 * it. onCreateView reads the path and position, decodes a reduced bitmap into bitmapShare, shows
 * the file in the ImageView and wires the three buttons. Delete removes the file and tells the
 * hosting MakeupCreationActivity to drop the item at that position. Share sends the file itself
 * through a chooser, while copy asks for confirmation and then runs copyImage2, which writes
 * bitmapShare in a background task. The progress dialog and snackbar helpers serve that copy flow,
 * and showProgressDialog must run before the dialog field is read.
 */
package app.creation

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.material.snackbar.Snackbar
import com.pellalix.makeover.facemaker.makeupcamera.R
import com.pellalix.makeover.facemaker.makeupcamera.app.ImageCopier
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity
import java.io.File
import app.makeup.util.BackgroundTask
import app.makeup.util.EyeShadowUtils

class CreationItemFragment : Fragment() {
    private lateinit var imageView: ImageView
    lateinit var share_press: Button
    lateinit var delete_press: Button
    lateinit var copy_press: Button
    /**
     * Absolute file path of the shown image, used by the decode, the delete and the share actions.
     */
    private lateinit var imagePath: String
    /**
     * Index of this item in the activity's list, passed to removeItem after a successful delete.
     */
    private var position = 0
    private var semiboldTypeface: Typeface? = null
    private var regularTypeface: Typeface? = null
    /**
     * Subsampled decode of the image file made in onCreateView; this bitmap, not the original
     * file, is what the copy action writes out.
     */
    var bitmapShare: Bitmap? = null

    /**
     * Assigned only in showProgressDialog, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progress_dialog: ProgressDialog
    lateinit var inflateView: View
    fun showSnackbar(root: View, message: String?) {
        // A null message fails here with a NullPointerException from the non-null assertion.
        val snackbar = Snackbar.make(root, message!!, Snackbar.LENGTH_SHORT)
        snackbar.setAction(root.resources.getString(R.string.ok)) { snackbar.dismiss() }
        snackbar.show()
    }


    fun dismissProgressDialog() {
        progress_dialog.dismiss()
    }

    fun showProgressDialog() {
        progress_dialog = ProgressDialog(activity)
        progress_dialog.setTitle("")
        progress_dialog.setMessage(getString(R.string.text_loading))
        progress_dialog.show()
        // Touches outside are ignored, yet the back key can still cancel the dialog because it
        // stays cancelable.
        progress_dialog.setCanceledOnTouchOutside(false)
        progress_dialog.setCancelable(true)
    }

    fun showCopyDialog() {
        // Only the positive button starts copyImage2; closing the dialog any other way leaves the
        // image uncopied.
        MaterialStyledDialog.Builder(
            activity
        ).setCancelable(true).setTitle(resources.getString(R.string.txt_copy_title)).withDialogAnimation(true)
            .setStyle(Style.HEADER_WITH_TITLE).setHeaderColor(R.color.colorPrimary)
            .setDescription(resources.getString(R.string.txt_copy_message))
            .setPositiveText(resources.getString(R.string.txt_yes_copy)).onPositive { _, _ ->
                copyImage2()
            }.show()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // If no path argument was passed, this placeholder path is used; decoding then yields
        // null, which bitmapShare holds until a copy reports the failure.
        imagePath = requireArguments().getString(EyeShadowUtils.imagePathKey, "nothing/valuese/are/more")
        // Defaults to 0 when absent, so a delete would then remove the first item of the
        // activity's list.
        position = requireArguments().getInt(EyeShadowUtils.imagePositionKey, 0)
        val file = File(imagePath)
        Log.i("image_info","$imagePath $position")
        inflateView = inflater.inflate(R.layout.fragment_creation_item, container, false)
        val bitmapOptions = BitmapFactory.Options()
        // The decoder rounds this down to a power of two, so 3 acts as 2: a 3000 by 4000 image
        // decodes to 1500 by 2000, a quarter of the pixels.
        bitmapOptions.inSampleSize = 3
        bitmapShare = BitmapFactory.decodeFile(imagePath, bitmapOptions)
        semiboldTypeface = ResourcesCompat.getFont(requireActivity(), R.font.opensans_semibold)
        regularTypeface = ResourcesCompat.getFont(requireActivity(), R.font.opensans_regular)
        delete_press = inflateView.findViewById(R.id.delete_press)
        delete_press.setOnClickListener {
            // On success the position is removed from the activity before going back; a false
            // result keeps the fragment open and shows a warning instead.
            if (EyeShadowUtils.deleteFile(requireActivity(), File(imagePath))) {
                (activity as MakeupCreationActivity?)!!.removeItem(position)
                (activity as MakeupCreationActivity?)!!.onBackPressed()
            } else {
                EyeShadowUtils.showDeleteWarningDialog(activity)
            }
        }
        copy_press = inflateView.findViewById(R.id.copy_press)
        copy_press.setOnClickListener {
            showCopyDialog()
        }
        share_press = inflateView.findViewById(R.id.share_press)
        share_press.setOnClickListener {
            try {
                // API 30+ shares through the FileProvider, older versions use a plain file URI
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        "com.pellalix.makeover.facemaker.makeupcamera.fileprovider",
                        file
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the app picked in the chooser open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            resources.getString(R.string.share_via)
                        )
                    )
                } else {
                    // The raw path is prefixed with the file scheme, and no read grant is added on
                    // this branch.
                    val uri = Uri.parse("file://" + file.path)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            resources.getString(R.string.share_via)
                        )
                    )
                }
            } catch (e: NullPointerException) {
                // Only a NullPointerException is turned into this toast; other exceptions from the
                // share path propagate.
                Toast.makeText(
                    activity,
                    requireActivity().resources.getString(R.string.txt_error_failed_to_share),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        imageView = inflateView.findViewById<View>(R.id.image_events) as ImageView
        // The view loads the file again from its path, separately from the subsampled bitmapShare.
        imageView.setImageURI(Uri.parse(imagePath))
        delete_press.setTypeface(regularTypeface)
        share_press.setTypeface(regularTypeface)
        copy_press.setTypeface(regularTypeface)
        return inflateView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun copyImage2() {
        // The start hook is what assigns progress_dialog, which onCopyFinished later reads, so it
        // must run before delivery.
        object : BackgroundTask<Void, Void, String>() {
            override fun start() {
                showProgressDialog()
            }

            override fun process(vararg p: Void?): String? {
                // A null return from copyImage is treated by onCopyFinished as a failed copy.
                return ImageCopier.copyImage(activity, bitmapShare, null)
            }

            override fun deliver(p: String?) {
                onCopyFinished(p)
            }

            fun onCopyFinished(imagePath: String?) {
                // The user may already have cancelled the dialog with back, so it is dismissed
                // only while still showing.
                if (progress_dialog.isShowing()) {
                    dismissProgressDialog()
                }
                if (imagePath != null) {
                    // Both outcomes anchor the snackbar to the bottom_action view of this
                    // fragment's layout.
                    showSnackbar(
                        inflateView.findViewById(R.id.bottom_action),
                        inflateView.resources.getString(R.string.image_copied)
                    )
                } else {
                    showSnackbar(
                        inflateView.findViewById(R.id.bottom_action),
                        inflateView.resources.getString(R.string.failed_to_copy_picture)
                    )
                }
            }
        }.execute()
    }
}

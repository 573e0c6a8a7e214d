/*
 * Shows the lip color palette as a row of tappable swatches and previews each tapped color on the
 * face image. A tap folds the palette entry into selectedColors through the activity-scoped
 * MakeupViewModel, then 100 ms later asks the ViewModel to apply makeup and shows makeuptool's
 * intermediate image, which the LiveData observer keeps current. Apply commits makeuptool, stores
 * its intermediate image in the ViewModel and pops the back stack, after an interstitial ad when
 * MainActivity holds one. Back pops the back stack after 150 ms.
 */
package app.creation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.pellalix.makeover.facemaker.makeupcamera.R
import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity
import app.makeup.util.ColorArrayLoader
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Makeup
import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lip screen: shows one color palette as swatches, applies the tapped color through the
 * shared MakeupViewModel, and hands the result back when Apply is tapped.
 */
class LipstickFragment : Fragment() {

    /**
     * Used only as the log tag.
     */
    private var className: String = this.javaClass.simpleName

    private lateinit var inflateView: View

    private lateinit var imageView: ImageView

    private lateinit var onBackPressView: ImageView

    private lateinit var titleTv: TextView

    private lateinit var sbOpacity: SeekBar

    private lateinit var containerOpacity: LinearLayout

    // colors
    private lateinit var itemImagesColors: LinearLayout

    // mask
    private lateinit var maskItemsLayout: LinearLayout
    private lateinit var hsColors: HorizontalScrollView

    private lateinit var hsMasks: HorizontalScrollView

    /**
     * One shared params object for every swatch: 100 by 100 pixels with 5 pixel margins, set in
     * onCreateView before addItemsView runs.
     */
    private lateinit var layoutParams: LinearLayout.LayoutParams

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance other fragments of
     * that activity see.
     */
    private lateinit var makeupViewModel: MakeupViewModel

    private lateinit var btnApply: Button

    //  red, green, blue
    private var baseColors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)

    /**
     * Starts equal to baseColors. Each tap replaces it with the result of updateColors, and
     * applyMakeupDelayed passes it alongside baseColors.
     */
    private var selectedColors: IntArray? = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)

    /**
     * addItemsView builds swatches only for this type and does nothing for any other value.
     */
    private val TYPE_COLOR = 1

    /**
     * Used both as the slot in colorPalettes and as the type passed to applyMakeup, so the palette
     * loaded in onCreateView and the applied makeup stay paired.
     */
    private var currentMakeupType = 6

    /**
     * Set only by the LiveData observer in onCreateView; onApplyClick dereferences it with !!, so
     * an emission must arrive before Apply is tapped.
     */
    private var makeuptool: Makeup? = null

    /**
     * Eight slots, but only slot currentMakeupType is filled, in onCreateView; reading any other
     * slot hits a null and the !! throws.
     */
    private val colorPalettes = arrayOfNulls<IntArray>(8)

    companion object Factory {
        // The arguments bundle is empty; onCreate reads it but uses nothing from it.
        fun newInstance(): LipstickFragment {
            val fragment = LipstickFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Throws if the palette slot is null or colorIndex is out of range; onColorItemClick catches
     * that and shows a toast.
     */
    private fun makeParameterColor(index: Int, colorIndex: Int) {
        val rgbChoice = colorPalettes[index]
        val rgbValue = rgbChoice!![colorIndex]
        // quarter of the color's own alpha
        val alpha = Color.alpha(rgbValue) shr 2 shl 24
        val rgb = 0x00ffffff and rgbValue
        // Example: 0xFFC81E3C becomes 0x3FC81E3C, with the same RGB and a quarter of the alpha.
        val result = alpha or rgb
        selectedColors = makeupViewModel.updateColors(selectedColors, result)
    }


    /**
     * Rebuilds the swatch row from scratch, so calling it again leaves no stale swatches.
     */
    private fun addItemsView(index: Int, makeType: Int) {
        if (makeType == TYPE_COLOR) {
            itemImagesColors.removeAllViews()
            val rgbDataSet = colorPalettes[index]
            Log.i(className, "color lenght: " + rgbDataSet!!.size)
            for (k in rgbDataSet.indices) {
                Log.i(className, "color filter: " + rgbDataSet[k])
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.OVAL
                shape.cornerRadii = floatArrayOf(
                    0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
                )
                shape.setColor(rgbDataSet[k])
                val border = resources.getColor(R.color.colorPrimaryDark)
                shape.setStroke(5, border)
                val img = ImageView(requireContext())
                img.layoutParams = layoutParams
                img.setImageDrawable(shape)
                // The tag holds the palette index, which onColorItemClick reads back as an Int.
                img.tag = k
                itemImagesColors.addView(img)
                img.setOnClickListener(itemClickListener)
            }
            // Shows the color row and hides the mask row, so only one of the two scroll views is
            // visible.
            hsColors.visibility = View.VISIBLE
            hsMasks.visibility = View.GONE
        }
    }

    private val itemClickListener: View.OnClickListener =
        View.OnClickListener { v -> onColorItemClick(v) }

    /**
     * The Apply button is enabled right away, before the delayed apply has run.
     */
    private fun onColorItemClick(v: View) {
        val tag: Int = v.tag as Int
        try {
            // On failure the toast is shown but the apply below still runs with the previous
            // selectedColors.
            makeParameterColor(currentMakeupType, tag)
        } catch (er: Exception) {
            Toast.makeText(
                requireContext(), this.getResources().getString(R.string.error_failed_color),
                Toast.LENGTH_LONG
            ).show()
        }
        Log.i(className, "color Opacity: 1.0")
        // Runs on the main thread 100 ms after the click handler returns, while the view lives;
        // the try covers that work.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            try {
                applyMakeupDelayed()
            } catch (e: Exception) {
                Log.i(className, e.toString())
                Toast.makeText(
                    requireContext(),
                    this@LipstickFragment.getResources().getString(R.string.makeup_not_applied),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        btnApply.setAlpha(1f)
        btnApply.isEnabled = true
    }

    /**
     * Works with the makeuptool the observer last set; if none has arrived, the safe call passes
     * null and the image view is left without a bitmap.
     */
    private fun applyMakeupDelayed() {
        val context: Context = requireContext()
        // The last argument is a fixed 1f, and the opacity SeekBar never changes it.
        makeupViewModel.applyMakeup(
            context,
            currentMakeupType,
            baseColors,
            selectedColors!!,
            1f
        )
        imageView.setImageBitmap(makeuptool?.intermediateImage)
    }

    /**
     * The handler runs on the activity's main looper, so the pop happens on the UI thread.
     */
    private fun onBackClick(v: View) {

        // Set previous Fragment
        val handler = Handler(requireActivity().mainLooper)
        // The back stack is popped 150 ms after the tap, unless an earlier tap has already removed
        // this fragment.
        handler.postDelayed({

            // Delay 150 Milliseconds
            popBackStackDelayed()
        }, 150)
    }

    /**
     * The isAdded check stops a second queued tap from popping another fragment once this one is
     * gone.
     */
    private fun popBackStackDelayed() {
        if (isAdded) requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Unlike popBackStackDelayed, this has no isAdded check.
     */
    private fun popBackStackShort() {

        // Set Previous Fragment
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * commit() runs before either branch, so the committed image is what gets stored in the
     * ViewModel.
     */
    private fun onApplyClick(v: View) {
        Log.i(className, "-> on VideoDOne")
        makeuptool!!.commit()

        // Both paths store the result image and then pop this fragment 50 ms later. With an ad,
        // that happens only once the ad is dismissed or has failed to show.
        if (MainActivity.getInstance().interstitialAd != null) {

            // Show Interstital Ad
            MainActivity.getInstance().interstitialAd.show(requireActivity())

            // Clearing MainActivity's ad in both dismiss and failure keeps the same ad from being
            // shown twice.
            MainActivity.getInstance().interstitialAd.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Reads makeuptool after the ad closes, so it picks up any emission that
                        // arrived while the ad was on screen.
                        val bitmap: Bitmap = makeuptool!!.intermediateImage
                        makeupViewModel.setIntermediateImage(bitmap)

                        // Ad Shown Null
                        MainActivity.getInstance().interstitialAd = null
                        super.onAdDismissedFullScreenContent()
                        val handler = Handler(requireActivity().mainLooper)
                        handler.postDelayed({

                            // Pop Set Previous Fragment Back Stack Shown
                            popBackStackAfterAd()
                        }, 50)
                    }

                    // Falls through to the dismiss path, so a failed ad still saves the image and
                    // leaves the screen.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Ad Shown Null
                        MainActivity.getInstance().interstitialAd = null
                        super.onAdFailedToShowFullScreenContent(adError)
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // when fullscreen content is shown then do nothing
                        super.onAdShowedFullScreenContent()
                    }

                    // Set Previous Fragment Shown
                    private fun popBackStackAfterAd() {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
        } else {

            // SHOW AD NULL
            val bitmap: Bitmap = makeuptool!!.intermediateImage
            // Same storing step as the ad path, followed by a 50 ms delayed pop.
            makeupViewModel.setIntermediateImage(bitmap)
            val handler = Handler(
                requireActivity().mainLooper
            )
            handler.postDelayed({

                // Set Previous fragment shown
                popBackStackShort()
            }, 50)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateView =
            inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)

        // ViewModel
        makeupViewModel = ViewModelProvider(requireActivity()).get(MakeupViewModel::class.java)

        imageView = inflateView.findViewById(R.id.image)

        // Fragment 3 Title text
        titleTv = inflateView.findViewById(R.id.appname)

        // Fragment 3 : Title text : Lips
        titleTv.setText(this.getResources().getText(R.string.txt_lip))

        // color items    - Colors
        itemImagesColors = inflateView.findViewById(R.id.items_image_colors)

        // mask items    - Masks
        maskItemsLayout = inflateView.findViewById(R.id.items_image_masks)

        // opacityContainer
        containerOpacity = inflateView.findViewById(R.id.container_opacity)

        // The opacity controls stay hidden on this screen.
        containerOpacity.visibility = LinearLayout.GONE

        hsColors = inflateView.findViewById(R.id.hz_scroll_colors)

        hsMasks = inflateView.findViewById(R.id.hz_scroll_masks)

        // Back Button Click
        onBackPressView = inflateView.findViewById(R.id.back_press)
        onBackPressView.setOnClickListener(View.OnClickListener { v -> onBackClick(v) })

        // Apply Button Click
        btnApply = inflateView.findViewById(R.id.btn_apply)
        btnApply.setOnClickListener(View.OnClickListener { v -> onApplyClick(v) })

        // Set Opacity SeekBar
        sbOpacity = inflateView.findViewById(R.id.sb_opacity)
        // All three callbacks are empty, so moving the bar changes nothing.
        sbOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Set Image In Imageview
        val imagemakeupData: LiveData<Makeup> = makeupViewModel.getMakeupLiveData()

        // Each emission replaces makeuptool and shows its current intermediate image.
        // Tied to this fragment's view, so the observer goes with the view.
        imagemakeupData.observe(viewLifecycleOwner) { makeup ->
            makeuptool = makeup
            imageView.setImageBitmap(makeup.intermediateImage)
            Log.i(className, "getMakeupTool")
        }
        // Fills only the slot for currentMakeupType, which addItemsView reads next.
        colorPalettes[currentMakeupType] = ColorArrayLoader.loadColorArray(
            resources, R.array.lip_colors
        )
        layoutParams = LinearLayout.LayoutParams(100, 100)
        layoutParams.setMargins(5, 5, 5, 5)
        // Must follow the palette load and the layoutParams setup, because it reads both.
        addItemsView(currentMakeupType, TYPE_COLOR)

        return inflateView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}

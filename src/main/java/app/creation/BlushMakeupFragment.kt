/*
 * Lets the user pick a blush texture, then a color, then an opacity, while previewing the result,
 * and finally commits it. onCreateView wires the views, loads the blush palette into slot
 * categoryIndex and opens the texture list. A texture tap stores the choice in textureColors and
 * switches to the color list after 150 ms. A color tap stores a half-transparent color in
 * overlayColors and reveals the opacity bar. Each seek bar move reruns the view model's
 * applyMakeup with both arrays and shows makeupTool's intermediate image. Apply commits, may show
 * an interstitial, hands the image to the view model and pops the fragment.
 */
package app.creation

import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TimingLogger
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import com.pellalix.makeover.facemaker.makeupcamera.R
import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Makeup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.makeup.util.ColorArrayLoader
import app.makeup.util.EyeShadowUtils.getTypedArrayForCategory as obtainTextureArray

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

class BlushMakeupFragment: Fragment() {
    private val logTag = BlushMakeupFragment::class.java.simpleName
    private lateinit var makeupViewModel: MakeupViewModel
    /**
     * Option id that refreshItems treats as the color swatch list; selectedTab, which stays 0
     * here, is the id for the texture list.
     */
    private val colorMode = 1
    /**
     * Texture state, initially red/green/blue; each texture tap replaces it with the result of the
     * view model's updateColors, and it goes to applyMakeup as the texture argument.
     */
    private var textureColors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    private var selectedTab = 0
    /**
     * Serves as the makeup id for blush: it picks the texture typed array, the colorPalettes slot
     * and the applyMakeup category.
     */
    private var categoryIndex = 4
    /**
     * Overlay state, replaced on each color tap with a color whose alpha is forced to 0x80 (see
     * applyColorWithAlpha).
     */
    private var overlayColors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    /**
     * Eight palette slots, of which only slot categoryIndex is filled, in onCreateView; reading
     * any other slot through !! throws a NullPointerException.
     */
    private val colorPalettes = arrayOfNulls<IntArray>(8)

    private lateinit var inflatedView: View
    private lateinit var imageView: ImageView
    private lateinit var backButton: ImageView
    private lateinit var titleText: TextView
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var colorItemsContainer: LinearLayout
    private lateinit var maskItemsContainer: LinearLayout
    private lateinit var opacityContainer: LinearLayout
    private lateinit var colorScrollView: HorizontalScrollView
    private lateinit var maskScrollView: HorizontalScrollView
    private lateinit var backItemsButton: ImageView
    private lateinit var applyButton: Button
    private var makeupTool: Makeup? = null
    /**
     * Shared 100x100 params with 5 px margins for the color swatches; they must be built before
     * refreshItems reaches color mode, while texture items use their own 150x150 params.
     */
    private lateinit var itemLayoutParams: LinearLayout.LayoutParams

    /**
     * Both listeners are created once and reused for every item view; the item's position is read
     * back from its Int tag.
     */
    private val textureClickListener = View.OnClickListener { v: View ->
        onTextureItemClick(v)
    }

    private val colorClickListener = View.OnClickListener { v: View ->
        onColorItemClick(v)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrieve arguments passed during navigation
        val args = arguments

    }






    /**
     * Rebuilds one of the two item rows and toggles visibility: texture thumbnails when optionId
     * equals selectedTab (0), color swatches when it equals colorMode (1); any other optionId does
     * nothing.
     */
    private fun refreshItems(makeupId: Int, optionId: Int) {
        if (optionId == selectedTab) {
            maskItemsContainer.removeAllViews()
            val params = LinearLayout.LayoutParams(150, 150)
            params.setMargins(10, 10, 10, 10)
            val images: TypedArray = obtainTextureArray(requireContext(), makeupId)
            for (i in 0 until images.length()) {
                val imageView = ImageView(requireContext())
                Log.i(logTag, "Texture lenght: " + images.length())
                imageView.setBackgroundResource(R.drawable.circle)
                // Falls back to blusher01 when entry i of the typed array holds no resource id.
                imageView.setImageResource(images.getResourceId(i, R.drawable.blusher01))
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setTag(i)
                maskItemsContainer.setPadding(8, 8, 8, 8)
                maskItemsContainer.addView(imageView, params)
                imageView.setOnClickListener(textureClickListener)
            }
            // The typed array is recycled only after every resource id has been read in the loop.
            images.recycle()
            makeupViewModel.hideView(requireContext(), colorScrollView)
            makeupViewModel.hideView(requireContext(), backItemsButton)
            makeupViewModel.showView(requireContext(), maskScrollView)
        } else if (optionId == colorMode) {
            colorItemsContainer.removeAllViews()
            // Throws if the palette slot for makeupId was never loaded.
            val cmColors: IntArray = colorPalettes[makeupId]!!
            Log.i(logTag, "color lenght: " + cmColors.size)
            for (i in cmColors.indices) {
                Log.i(logTag, "color filter: " + cmColors.get(i))
                val sd = GradientDrawable()
                sd.setShape(GradientDrawable.OVAL)
                sd.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
                sd.setColor(cmColors.get(i))
                sd.setStroke(5, resources.getColor(R.color.colorPrimaryDark))
                val imageView = ImageView(requireContext())
                imageView.setLayoutParams(itemLayoutParams)
                imageView.setImageDrawable(sd)
                imageView.setTag(i)
                colorItemsContainer.addView(imageView)
                imageView.setOnClickListener(colorClickListener)
            }
            colorScrollView.setVisibility(View.VISIBLE)
            backItemsButton.setVisibility(View.VISIBLE)
            maskScrollView.setVisibility(View.GONE)
        }
    }

    /**
     * Turns the tapped swatch index into an overlay color, then resets and shows the opacity bar
     * and enables Apply.
     */
    private fun onColorItemClick(v: View) {
        val tag = v.tag as Int
        try {
            applyColorWithAlpha(categoryIndex, tag)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), resources.getString(R.string.error_failed_color),
                Toast.LENGTH_LONG).show()
        }


        Log.i(logTag, "color Opacity: 1.0")


        makeupViewModel.resetOpacity(opacitySeekBar)
        makeupViewModel.showView(requireContext(),opacityContainer)
        applyButton.setAlpha(1.0f);
        applyButton.setEnabled(true);
    }

    /**
     * Records the tapped texture index through updateColors, then moves on to the color stage
     * after a short delay.
     */
    private fun onTextureItemClick(v: View) {
        val tag = v.tag as Int
        textureColors = makeupViewModel.updateColors(textureColors,tag)
        Log.i(logTag, "Texture Size->" + textureColors.size)

        // For Make Display delay; stops if the view is destroyed first
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            delay(150L)
            withContext(Dispatchers.Main) {
                refreshItems(categoryIndex, colorMode)
                colorScrollView.setVisibility(View.VISIBLE)
                backItemsButton.setVisibility(View.VISIBLE)
                maskScrollView.setVisibility(View.GONE)

            }
        }
    }

    /**
     * Delays the pop by 150 ms instead of popping inside the click.
     */
    private fun onBackButtonClick(v: View) {


        // The pop is posted 150 ms later, and skipped if an earlier tap has already removed this
        // fragment.
        Handler(requireActivity().mainLooper).postDelayed(Runnable { popBackStack() },150)


    }

    private fun popBackStack(){
        if (isAdded) requireActivity().supportFragmentManager.popBackStack()
    }
    /**
     * Returns from the color stage to the texture list and also hides the opacity bar;
     * textureColors and overlayColors keep the earlier choices.
     */
    private fun onBackItemsClick(v: View) {
        makeupViewModel.hideView(requireContext(),backItemsButton)
        makeupViewModel.hideView(requireContext(),colorScrollView)
        makeupViewModel.hideView(requireContext(),opacityContainer)

        makeupViewModel.showView(requireContext(),maskScrollView)

    }

    /**
     * Commits the current makeup. If an interstitial is loaded, the image handoff and pop wait for
     * it to be dismissed or to fail; otherwise they happen at once.
     */
    private fun onApplyClick(v: View) {
        Log.i(logTag, "-> on VideoDOne")

        // makeupTool must already have been set by the LiveData observer; if it is still null, !!
        // throws.
        makeupTool!!.commit()
        val mInterstitialAd =
            MainActivity.getInstance().interstitialAd

        if (mInterstitialAd != null) {
            mInterstitialAd.show(requireActivity())

            // Both callbacks clear MainActivity's interstitialAd, so a later Apply does not reuse
            // this ad.
            mInterstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.

                    makeupViewModel.setIntermediateImage(makeupTool!!.intermediateImage)

                    MainActivity.getInstance().interstitialAd = null
                    super.onAdDismissedFullScreenContent()

                    // The pop is posted 50 ms after dismissal.
                    Handler(requireActivity().mainLooper).postDelayed(Runnable { popBackStackAfterDismiss() }, 50)
                }

                // On a failed show, the image is handed over and the back stack popped as on dismiss.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.

                    MainActivity.getInstance().interstitialAd = null
                    super.onAdFailedToShowFullScreenContent(adError)
                    onAdDismissedFullScreenContent()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    super.onAdShowedFullScreenContent()
                }
            }
        } else {
            // With no ad, the image is handed over straight away and the pop is posted 50 ms
            // later.
            makeupViewModel.setIntermediateImage(makeupTool!!.intermediateImage)
            Handler(requireActivity().mainLooper).postDelayed(
                Runnable { popBackStackLater() }, 50)
        }
    }

    /**
     * Unlike popBackStack, this does not check isAdded; requireActivity throws
     * IllegalStateException if the fragment is detached when the post runs.
     */
    private fun popBackStackLater(){
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Replaces the palette color's alpha with 0x80 while keeping its RGB. Example: 0xFFE91E63
     * masks to 0x00E91E63, then ORs with 0x80000000 to give 0x80E91E63.
     */
    private fun applyColorWithAlpha(makeupId: Int, position: Int) {
        var clr = colorPalettes[makeupId]!![position]
        clr = clr and 0x00FFFFFF
        val cr = clr
        // As a Kotlin Int, 0x80 shl 24 is negative, but only the bit pattern matters for an ARGB
        // color.
        clr = 0x80 shl 24
        clr = clr or cr
        overlayColors = makeupViewModel.updateColors(overlayColors,clr)
    }
    private fun popBackStackAfterDismiss(){
        requireActivity().supportFragmentManager.popBackStack()
    }


    /**
     * The order matters here: views and listeners are set up first, then the palette and item
     * params, and only then refreshItems, which needs both.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        inflatedView = inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)

        val activity = requireActivity()
        // Initialize the view model
        makeupViewModel = ViewModelProvider(activity)[MakeupViewModel::class.java]
        imageView = inflatedView.findViewById(R.id.image)
        titleText = inflatedView.findViewById(R.id.appname)
        titleText.text = resources.getText(R.string.txt_face_blush)
        colorItemsContainer = inflatedView.findViewById(R.id.items_image_colors)
        maskItemsContainer = inflatedView.findViewById(R.id.items_image_masks)
        opacityContainer = inflatedView.findViewById(R.id.container_opacity)
        opacityContainer.visibility = View.GONE
        colorScrollView = inflatedView.findViewById(R.id.hz_scroll_colors)
        maskScrollView = inflatedView.findViewById(R.id.hz_scroll_masks)
        backButton = inflatedView.findViewById(R.id.back_press)
        backButton.setOnClickListener(::onBackButtonClick)
        backItemsButton = inflatedView.findViewById(R.id.back_press_items)
        backItemsButton.setOnClickListener(::onBackItemsClick)
        applyButton = inflatedView.findViewById(R.id.btn_apply)
        applyButton.setOnClickListener(::onApplyClick)
        opacitySeekBar = inflatedView.findViewById(R.id.sb_opacity)
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Alpha is the bar's fraction of its max; for example, progress 40 with max 100
                // gives 0.4.
                val alpha: Float = (progress.toFloat() / seekBar.max)
                val timer = TimingLogger(logTag, "makeup")
                try {
                    makeupViewModel.applyMakeup(
                        requireContext(),
                        categoryIndex,
                        textureColors,
                        overlayColors,
                        alpha
                    )
                } catch (ex: Exception) {
                    Log.i(logTag, ex.toString());
                }
                timer.addSplit("applyCosmestic");
                timer.dumpToLog();
                // Throws if the observer has not yet delivered makeupTool.
                imageView.setImageBitmap(makeupTool!!.getIntermediateImage())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })


        val makeupLiveData = makeupViewModel.makeupLiveData
        // The observer is bound to this fragment's view, so it stops when the view is destroyed.
        makeupLiveData.observe(viewLifecycleOwner) { value ->


            makeupTool = value

            // Each emission replaces makeupTool and shows its current intermediate image.
            imageView.setImageBitmap(makeupTool!!.intermediateImage)
            Log.i(logTag, "getMakeupTool")
        }

        // This runs on every view creation, and it fills only slot categoryIndex (4).
        colorPalettes[categoryIndex] = ColorArrayLoader.loadColorArray(resources,R.array.blush_colors)
        itemLayoutParams = LinearLayout.LayoutParams(
            100, 100
        )
        itemLayoutParams.setMargins(5, 5, 5, 5)
        // Opens in texture mode, because selectedTab is 0.
        refreshItems(categoryIndex, selectedTab)
        return inflatedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * Sets an empty arguments Bundle on the new fragment.
         */
        fun create(): BlushMakeupFragment {
            val fragment = BlushMakeupFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

}

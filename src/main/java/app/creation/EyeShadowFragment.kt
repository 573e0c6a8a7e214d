/*
 * Lets the user pick an eye shadow mask, then a color for it, then an opacity, previews the result
 * and saves it. Tapping a mask loads its texture layers into textures and, after 150 ms, swaps the
 * mask row for a row of color swatches. Tapping a swatch builds a three-entry selectedColor from
 * the palette and then either resets the seek bar or applies at full opacity. Each application
 * goes through the activity-scoped MakeupViewModel with selectedIndex, textures and selectedColor,
 * and the preview is redrawn from the Makeup its LiveData delivers into makeup. Apply commits that
 * Makeup, stores its image in the view model and pops the fragment, first showing an interstitial
 * ad when MainActivity holds one.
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

import app.makeup.util.ColorArrayLoader
import app.makeup.util.EyeShadowUtils.getEyeShadowDrawables as eyeShadeMaskLayers
import app.makeup.util.EyeShadowUtils.getTypedArrayForCategory

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EyeShadowFragment : Fragment() {

    companion object {
        fun newInstance(): EyeShadowFragment =
            EyeShadowFragment().apply { arguments = Bundle() }
    }

    private val logTag = javaClass.simpleName

    // UI references
    private lateinit var inflateView: View
    private lateinit var previewImage: ImageView
    private lateinit var backButton: ImageView
    private lateinit var itemsBackButton: ImageView
    private lateinit var applyButton: Button
    private lateinit var titleText: TextView
    private lateinit var opacitySeekBar: SeekBar

    private lateinit var colorItemsContainer: LinearLayout
    private lateinit var maskItemsContainer: LinearLayout
    private lateinit var opacityContainer: LinearLayout
    private lateinit var colorScroll: HorizontalScrollView
    private lateinit var maskScroll: HorizontalScrollView

    // Layout and ViewModel
    private lateinit var layoutParams: LinearLayout.LayoutParams
    private lateinit var makeupViewModel: MakeupViewModel
    /**
     * Set only by the LiveData observer in onCreateView, so it stays null until the first
     * emission, and every !! use before then throws.
     */
    private var makeup: Makeup? = null

    // State
    private lateinit var textures: IntArray
    /**
     * Replaced as a whole by selectColorAt and passed unchanged to every applyMakeup call.
     */
    private var selectedColor = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    /**
     * Eight slots, indexed by cosmetic index, but onCreateView fills only the selectedIndex slot,
     * so populateItems in color mode and selectColorAt need that index to find a loaded palette.
     */
    private val colorPalettes = arrayOfNulls<IntArray>(8)
    /**
     * Used both as the cosmetic index passed to applyMakeup and as the palette slot; no code here
     * reassigns it.
     */
    private var selectedIndex = 2
    /**
     * The values 0 and 1 serve as the when branches in populateItems: 0 builds mask thumbnails and
     * 1 builds color swatches.
     */
    private var currentMode = 0
    private val colorsMode = 1

    // Click Listeners
    private val maskClickListener = View.OnClickListener { onMaskItemClick(it) }
    /**
     * One listener instance serves every item in its row; the tapped item is told apart by its
     * tag.
     */
    private val colorClickListener = View.OnClickListener { onColorItemClick(it) }

    private fun populateItems(categoryIndex: Int, mode: Int) {
        when (mode) {
            currentMode -> {
                maskItemsContainer.removeAllViews()
                // The sizes are raw pixels, because LayoutParams takes pixels rather than dp.
                val gridLayout = LinearLayout.LayoutParams(150, 150).apply {
                    setMargins(10, 10, 10, 10)
                }

                // The TypedArray is recycled right after the loop, so nothing may read it past
                // that point.
                val ta: TypedArray = getTypedArrayForCategory(requireContext(), categoryIndex)
                for (i in 0 until ta.length()) {
                    val imageView = ImageView(requireContext()).apply {
                        Log.i(logTag, "Texture lenght: ${ta.length()}")
                        setBackgroundResource(R.drawable.circle)
                        // An entry that is not a resource reference falls back to the default
                        // thumbnail.
                        setImageResource(ta.getResourceId(i, R.drawable.thumb_eye_shadow_02))
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // onMaskItemClick reads this position back as the asset index for the
                        // texture layers.
                        tag = i
                    }
                    maskItemsContainer.setPadding(8, 8, 8, 8)
                    maskItemsContainer.addView(imageView, gridLayout)
                    imageView.setOnClickListener(maskClickListener)
                }
                ta.recycle()

                // Mask mode leaves only the mask row visible, which also hides the button that
                // leads back to it.
                makeupViewModel.hideView(requireContext(), colorScroll)
                makeupViewModel.hideView(requireContext(), itemsBackButton)
                makeupViewModel.showView(requireContext(), maskScroll)
            }

            colorsMode -> {
                colorItemsContainer.removeAllViews()
                // Throws if this palette slot was never loaded.
                val colors = colorPalettes[categoryIndex]!!
                Log.i(logTag, "color lenght: ${colors.size}")

                for (i in colors.indices) {
                    Log.i(logTag, "color filter: ${colors[i]}")
                    val shape = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                        setColor(colors[i])
                        setStroke(5, resources.getColor(R.color.colorPrimaryDark))
                    }

                    val colorView = ImageView(requireContext()).apply {
                        // Every swatch shares the fragment's single 100 by 100 pixel params
                        // instance, which must already be assigned; onCreateView assigns it before
                        // its first populateItems call.
                        layoutParams = this@EyeShadowFragment.layoutParams
                        setImageDrawable(shape)
                        // The tag is the swatch's palette position, which selectColorAt uses as
                        // the start of the three-entry color.
                        tag = i
                    }

                    colorItemsContainer.addView(colorView)
                    colorView.setOnClickListener(colorClickListener)
                }

                colorScroll.visibility = View.VISIBLE
                itemsBackButton.visibility = View.VISIBLE
                maskScroll.visibility = View.GONE
            }
        }
    }

    private fun onColorItemClick(v: View) {
        // A failed selection only shows a toast, and selectedColor keeps its previous value.
        val index = v.tag as Int
        try {
            selectColorAt(selectedIndex, index)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), resources.getString(R.string.error_failed_color), Toast.LENGTH_LONG).show()
        }

        Log.i(logTag, "color Opacity: 1.0")

        // Cosmetic indices 2 and 4 leave the opacity to the seek bar. Any other index is applied
        // at full opacity after 100 ms, while the view lives.
        if (selectedIndex == 2 || selectedIndex == 4) {
            // With selectedIndex left at 2, this is the branch the code takes, and nothing is
            // applied until the seek bar moves.
            makeupViewModel.resetOpacity(opacitySeekBar)
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                delay(100)
                try {
                    applyMakeupDelayed()
                } catch (e: Exception) {
                    Log.i(logTag, e.toString())
                    Toast.makeText(requireContext(), resources.getString(R.string.makeup_not_applied), Toast.LENGTH_LONG).show()
                }
            }
        }

        // The opacity bar and the apply button become usable only after a color has been chosen.
        makeupViewModel.showView(requireContext(), opacityContainer)
        applyButton.alpha = 1f
        applyButton.isEnabled = true
    }

    private fun applyMakeupDelayed() {
        makeupViewModel.applyMakeup(requireContext(), selectedIndex, textures, selectedColor, 1.0f)
        // The safe call passes null while makeup is still unset, which clears the preview image.
        previewImage.setImageBitmap(makeup?.intermediateImage)
    }

    private fun onMaskItemClick(v: View) {
        val assetIndex = v.tag as Int
        // Each mask tap replaces the layers that later color taps and seek bar changes apply;
        // those paths read textures, so a mask has to be tapped before they run.
        textures = eyeShadeMaskLayers(requireContext(), assetIndex)
        Log.i(logTag, "Texture Size->${textures.size}")

        // The wait runs off the main thread, and the view changes then switch back to Main,
        // because views may only be touched there. Both stop if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            delay(150)
            withContext(Dispatchers.Main) {
                populateItems(selectedIndex, colorsMode)
                colorScroll.visibility = View.VISIBLE
                itemsBackButton.visibility = View.VISIBLE
                maskScroll.visibility = View.GONE
            }
        }
    }

    private fun onBackPressClick(v: View?) {
        // The pop runs 150 ms later, unless an earlier tap has already removed this fragment.
        Handler(requireActivity().mainLooper).postDelayed({ popBackStackAfterBackPress() }, 150)
    }

    private fun popBackStackAfterBackPress() {
        // Without the isAdded check, a second delayed pop could run after the fragment has left
        // and requireActivity would throw.
        if (isAdded) requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Goes back from the color row to the mask row and also hides the opacity bar, so it can only
     * come back through a new color tap.
     */
    private fun onItemsBackClick(view: View?) {
        makeupViewModel.hideView(requireContext(), itemsBackButton)
        makeupViewModel.hideView(requireContext(), colorScroll)
        makeupViewModel.hideView(requireContext(), opacityContainer)
        makeupViewModel.showView(requireContext(), maskScroll)
    }

    private fun onApplyClick(view: View?) {
        Log.i(logTag, "-> on VideoDOne")
        // Throws if the LiveData has not delivered a Makeup yet.
        makeup!!.commit()

        val interstitialAd = MainActivity.getInstance().interstitialAd
        // When an ad is present, storing the image and popping wait for the dismiss callback;
        // otherwise the image is stored now and the pop follows 50 ms later.
        if (interstitialAd != null) {
            interstitialAd.show(requireActivity())
            interstitialAd.fullScreenContentCallback = InterstitialDismissCallback()
        } else {
            makeupViewModel.setIntermediateImage(makeup!!.intermediateImage)
            Handler(requireActivity().mainLooper).postDelayed({ popBackStackAfterApply() }, 50)
        }
    }

    private fun popBackStackAfterApply() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun selectColorAt(cosmeticIndex: Int, colorIndex: Int) {
        val palette = colorPalettes[cosmeticIndex]!!
        // A color is three consecutive palette entries starting at the tapped item's index, so tag
        // 4 yields entries 4, 5 and 6. Near the end they wrap around to the start of the palette.
        selectedColor = intArrayOf(palette[colorIndex], palette[(colorIndex + 1) % palette.size], palette[(colorIndex + 2) % palette.size])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        inflateView = inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)

        // Scoped to the activity, so the same view model instance serves every fragment of that
        // activity that asks for it.
        makeupViewModel = ViewModelProvider(requireActivity()).get(MakeupViewModel::class.java)
        previewImage = inflateView.findViewById(R.id.image)
        titleText = inflateView.findViewById(R.id.appname)
        titleText.text = resources.getText(R.string.txt_eye_shadow)

        colorItemsContainer = inflateView.findViewById(R.id.items_image_colors)
        maskItemsContainer = inflateView.findViewById(R.id.items_image_masks)
        opacityContainer = inflateView.findViewById(R.id.container_opacity)
        opacityContainer.visibility = View.GONE

        colorScroll = inflateView.findViewById(R.id.hz_scroll_colors)
        maskScroll = inflateView.findViewById(R.id.hz_scroll_masks)

        backButton = inflateView.findViewById(R.id.back_press)
        backButton.setOnClickListener { onBackPressClick(it) }

        itemsBackButton = inflateView.findViewById(R.id.back_press_items)
        itemsBackButton.setOnClickListener { onItemsBackClick(it) }

        applyButton = inflateView.findViewById(R.id.btn_apply)
        applyButton.setOnClickListener { onApplyClick(it) }

        opacitySeekBar = inflateView.findViewById(R.id.sb_opacity)
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress onto 0 to 1: progress 30 with a max of 100 gives 0.3.
                val opacity = progress / seekBar.max.toFloat()
                // The split and its timing are printed only when the tag is loggable at VERBOSE.
                val logger = TimingLogger(logTag, "makeup")
                try {
                    makeupViewModel.applyMakeup(requireContext(), selectedIndex, textures, selectedColor, opacity)
                } catch (e: Exception) {
                    Log.i(logTag, e.toString())
                }
                logger.addSplit("applyCosmestic")
                logger.dumpToLog()
                // Redraws from the current makeup even when the apply above threw, and throws
                // itself if makeup is still null.
                previewImage.setImageBitmap(makeup!!.intermediateImage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Tied to this fragment's view, so the observer goes with the view.
        makeupViewModel.getMakeupLiveData().observe(viewLifecycleOwner) { result ->
            makeup = result
            previewImage.setImageBitmap(makeup!!.intermediateImage)
            Log.i(logTag, "getMakeupTool")
        }

        // Loads the only palette used, into slot 2, before the first color tap can read it.
        colorPalettes[selectedIndex] = ColorArrayLoader.loadColorArray(resources, R.array.eye_shadow_colors)

        // Must be assigned before populateItems builds any swatch, which reads these params.
        layoutParams = LinearLayout.LayoutParams(100, 100).apply {
            setMargins(5, 5, 5, 5)
        }

        // Starts in mask mode, so the mask row is visible first.
        populateItems(selectedIndex, currentMode)

        return inflateView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Inner so that it can reach the fragment's makeup, view model and activity once the ad
     * closes.
     */
    internal inner class InterstitialDismissCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            makeupViewModel.setIntermediateImage(makeup!!.intermediateImage)
            // Clearing the shared ad means a later apply takes the no-ad branch unless another ad
            // is assigned.
            MainActivity.getInstance().interstitialAd = null
            super.onAdDismissedFullScreenContent()
            // As on the no-ad path, the pop is delayed by 50 ms after the image is stored.
            Handler(requireActivity().mainLooper).postDelayed({ popBackStackAfterAd() }, 50)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            MainActivity.getInstance().interstitialAd = null
            super.onAdFailedToShowFullScreenContent(adError)
            // The image is stored and the fragment popped as on dismiss.
            onAdDismissedFullScreenContent()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
        }

        private fun popBackStackAfterAd() {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }
}

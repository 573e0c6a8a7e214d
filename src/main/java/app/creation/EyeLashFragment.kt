/*
 * A fragment where the user picks an eyelash mask, then a color, then an opacity, and sees the
 * result on an image. onCreateView loads the palette for currentMode and lists the mask
 * thumbnails. A mask tap loads that mask's layers into textures and switches to the color row. A
 * color tap merges the color into selectedColors and, outside modes 2 and 4, applies makeup at
 * full opacity. The slider reapplies makeup at its own opacity. makeup is cached from the
 * activity-scoped ViewModel's LiveData. The apply button commits makeup, may show an interstitial
 * ad, saves the image and pops the back stack.
 */
package app.creation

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
import app.makeup.util.EyeShadowUtils.getEyeLashDrawables as eyeLashMaskLayers
import app.makeup.util.EyeShadowUtils.getTypedArrayForCategory as getMaskResources

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

class EyeLashFragment : Fragment() {
    private val tagName: String = this::class.java.simpleName
    /**
     * Three starting colors that stay in use until a color tap replaces them with the result of
     * makeupViewModel.updateColors.
     */
    private var selectedColors: IntArray? = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    /**
     * populateItems compares its category argument with this value to decide when to build the
     * mask row; it stays 0 here.
     */
    private var selectedTab: Int = 0
    private val colorCategory = 1
    /**
     * Used both as the palette slot and as the mode passed to applyMakeup; nothing in this class
     * reassigns it from 1.
     */
    private var currentMode: Int = 1
    private var makeup: Makeup? = null
    /**
     * Eight palette slots, but onCreateView fills only slot currentMode; reading any other slot
     * with !! throws.
     */
    private val colorPalettes = arrayOfNulls<IntArray>(8)
    private lateinit var makeupViewModel : MakeupViewModel
    /**
     * Set by a mask tap; until then applyMakeup calls that read it throw, and their try blocks log
     * the error.
     */
    private lateinit var textures: IntArray
    private lateinit var inflateView: View
    private lateinit var imageView: ImageView
    private lateinit var onBackPressView:ImageView
    private lateinit var backPressItems: ImageView
    private lateinit var hsColors:HorizontalScrollView
    private lateinit var hsMasks:HorizontalScrollView
    private lateinit var containerOpacity:LinearLayout
    private lateinit var itemImagesColors: LinearLayout
    private lateinit var itemImagesMasks: LinearLayout
    /**
     * A single instance, 100x100 with 5 px margins, shared by every color swatch.
     */
    private lateinit var layoutParams: LinearLayout.LayoutParams
    private lateinit var btnApply: Button
    private lateinit var sbOpacity: SeekBar
    companion object {
        fun newInstance(): EyeLashFragment {
            val fragment = EyeLashFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }}


    /**
     * Rebuilds one of the two rows; for example populateItems(1, 0) lists the masks for element 1,
     * and populateItems(1, 1) lists palette slot 1. Any other category leaves both rows unchanged.
     */
    private fun populateItems(elementId: Int, category: Int) {
        when (category) {
            selectedTab -> {
                itemImagesMasks.removeAllViews()
                val margin = 10
                // Mask thumbnails get their own 150x150 params, separate from the layoutParams
                // field used for swatches.
                val layoutParams = LinearLayout.LayoutParams(150, 150)
                layoutParams.setMargins(margin, margin, margin, margin)
                // This local TypedArray shadows the textures field, so building thumbnails does
                // not touch the mask layers used by applyMakeup.
                val textures = getMaskResources(requireContext(), elementId)
                val len = textures.length()
                for (j in 0 until len) {
                    val imageView = ImageView(requireContext())
                    Log.i(tagName, "Texture lenght: ${textures.length()}")
                    imageView.setBackgroundResource(R.drawable.circle)
                    // A default lash thumbnail is used when an entry has no resource id.
                    imageView.setImageResource(textures.getResourceId(j, R.drawable.thumb_eye_lash_00))
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // The index becomes the drawablePosition that onMaskClick reads.
                    imageView.tag = j
                    itemImagesMasks.setPadding(8,8,8,8)
                    itemImagesMasks.addView(imageView, layoutParams)
                    imageView.setOnClickListener(onMaskClick)
                }
                // Recycled only after the loop, because every getResourceId call reads from it.
                textures.recycle()
                // Switching to masks hides the color row and its back button.
                makeupViewModel.hideView(requireContext(),hsColors)
                makeupViewModel.hideView(requireContext(),backPressItems)
                makeupViewModel.showView(requireContext(),hsMasks)
            }
            colorCategory -> {
                itemImagesColors.removeAllViews()
                // Throws NullPointerException if this palette slot was never loaded.
                val colors = colorPalettes[elementId]!!
                Log.i(tagName, "color lenght: ${colors.size}")
                for (color in colors.indices) {
                    Log.i(tagName, "color filter: ${colors[color]}")
                    val shape = GradientDrawable()
                    shape.shape = GradientDrawable.OVAL
                    shape.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                    shape.setColor(colors[color])
                    shape.setStroke(5, resources.getColor(R.color.colorPrimaryDark))
                    val imageView = ImageView(requireContext())
                    // Every swatch is given the same LayoutParams object.
                    imageView.layoutParams = layoutParams
                    imageView.setImageDrawable(shape)
                    // onColorClick reads this index back to look up the color in the palette.
                    imageView.tag = color
                    itemImagesColors.addView(imageView)
                    imageView.setOnClickListener(onColorClick)
                }
                hsColors.visibility =View.VISIBLE
                backPressItems.visibility =View.VISIBLE
                hsMasks.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {  }}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflateView = inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)
        // The ViewModel is scoped to the activity, so other fragments that ask through the same
        // activity get this same instance.
        makeupViewModel =requireActivity().run{
            ViewModelProvider(this)[MakeupViewModel::class.java]
        }
        imageView = inflateView.findViewById(R.id.image)
        itemImagesColors = inflateView.findViewById(R.id.items_image_colors)
        itemImagesMasks = inflateView.findViewById(R.id.items_image_masks)
        containerOpacity = inflateView.findViewById(R.id.container_opacity)
        containerOpacity.visibility = View.GONE
        hsColors = inflateView.findViewById(R.id.hz_scroll_colors)
        hsMasks = inflateView.findViewById(R.id.hz_scroll_masks)
        onBackPressView = inflateView.findViewById(R.id.back_press)
        // onBackClick leaves this screen, while backPressItems only steps back from colors to
        // masks.
        onBackPressView.setOnClickListener(onBackClick)
        backPressItems = inflateView.findViewById(R.id.back_press_items)
        // Returns to the mask row and also hides the opacity panel that a color tap opened.
        backPressItems.setOnClickListener {
            makeupViewModel.hideView(requireContext(),backPressItems)
            makeupViewModel.hideView(requireContext(),hsColors)
            makeupViewModel.hideView(requireContext(),containerOpacity)
            makeupViewModel.showView(requireContext(),hsMasks)
        }
        btnApply = inflateView.findViewById(R.id.btn_apply)
        btnApply.setOnClickListener(onApplyClick)
        sbOpacity = inflateView.findViewById(R.id.sb_opacity)
        sbOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Convert progress to a float value between 0 and 1
                val opacityValue = progress.toFloat() / seekBar.max
                // TimingLogger only writes its splits when verbose logging is enabled for tagName.
                val timings =TimingLogger(tagName, "makeup")
                // For example, progress 40 on a max of 100 gives 0.4. Failures are logged only,
                // and the image is still refreshed below.
                try { makeupViewModel.applyMakeup(requireContext(), currentMode, textures, selectedColors!!, opacityValue) } catch (e: Exception) { Log.i(tagName, e.toString()) }
                timings.addSplit("applyCosmestic")
                timings.dumpToLog()
                // makeup stays null until the LiveData observer has fired once, so this line needs
                // that emission first.
                imageView.setImageBitmap( makeup!!.intermediateImage)
            }
        })
        // The observer is tied to this fragment's view, so it goes with the view, and it replaces
        // the cached makeup on every emission.
        makeupViewModel.makeupLiveData.observe(viewLifecycleOwner){
            // Caching the latest emission gives onApplyClick and the slider a Makeup to read.
            makeup=it
            imageView.setImageBitmap(it.intermediateImage)
            Log.i(tagName,"getMakeupTool")
        }
        // Only the currentMode slot is filled, which is the slot updateSelectedColors and the
        // color row read.
        colorPalettes[currentMode]=ColorArrayLoader.loadColorArray(resources, R.array.eye_lash_colors)
        layoutParams = LinearLayout.LayoutParams(100, 100)
        val margin = 5
        layoutParams.setMargins(margin, margin, margin, margin)
        // category 0 equals selectedTab, so the screen opens on the mask row.
        populateItems(currentMode,selectedTab)
        return inflateView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun updateSelectedColors(category: Int, colorIndex: Int) {
        // Looks up the color by palette slot, then by the swatch index stored in the view's tag.
        val color = colorPalettes[category]!![colorIndex]
        // The current array goes in and the returned array replaces it, so later applyMakeup calls
        // use the merged colors.
        selectedColors = makeupViewModel.updateColors(selectedColors, color)
    }

    private val onColorClick = View.OnClickListener { v ->
        val colorIndex = v.tag as Int
        try {
            updateSelectedColors(currentMode, colorIndex)
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                resources.getString(R.string.error_failed_color),
                Toast.LENGTH_LONG
            ).show()
        }
        Log.i(tagName, "color Opacity: 1.0")
        // With currentMode at 1, a color tap takes the else branch and applies makeup.
        when (currentMode) {
            // these modes only reset the opacity slider
            2, 4 -> {
                makeupViewModel.resetOpacity(sbOpacity)
            }
            else ->{
                // Makeup is applied on the main thread 100 ms after the click, unless the view is
                // gone by then. The try covers the delayed work.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(100)
                    try {
                               // A color tap always applies at full opacity and does not move the
                               // slider.
                               makeupViewModel.applyMakeup(requireContext(), currentMode, textures, selectedColors!!, 1f)
                            imageView.setImageBitmap(makeup?.intermediateImage)
                    } catch (e: Exception) {
                        Log.i(tagName, e.toString())
                        Toast.makeText(
                            requireContext(),
                            resources.getString(R.string.makeup_not_applied), Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
        // The opacity panel and apply button are enabled after every color tap, even when applying
        // failed.
        makeupViewModel.showView(requireContext(),containerOpacity)
        btnApply.alpha=1f
        btnApply.isEnabled=true
    }
    private val onMaskClick = View.OnClickListener { v ->
        val drawablePosition = v.tag as Int
        // Replaces the layers that every later applyMakeup call uses.
        textures = eyeLashMaskLayers(requireContext(), drawablePosition)
        Log.i(tagName, "Texture Size->" + textures.size)
        // This waits 150 ms off the main thread, then switches back to Main, because views may
        // only be touched there. Both stop if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            delay(150)
            withContext(Dispatchers.Main) {
              // Builds the color row for palette slot currentMode; the three visibility lines
              // below set the same state again.
              populateItems(currentMode, colorCategory)
                hsColors.visibility =View.VISIBLE
                backPressItems.visibility =View.VISIBLE
                hsMasks.visibility = View.GONE

            }
        }
    }

    /**
     * The back stack is popped 150 ms after the tap rather than immediately, unless this fragment
     * has already been removed by an earlier tap.
     */
    private val onBackClick = View.OnClickListener { v ->
        Handler(requireActivity().mainLooper).postDelayed({ if (isAdded) requireActivity().supportFragmentManager.popBackStack() }, 150)
    }


    private val onApplyClick = View. OnClickListener { v ->
        Log.i(tagName, "-> on VideoDOne")
        // commit() is called on makeup before intermediateImage is saved, on both the ad path and
        // the no-ad path.
        makeup!!.commit()
        // The ad is held on the MainActivity singleton; null means this tap takes the no-ad path.
        val interstitialAd = MainActivity.getInstance().interstitialAd

        if (interstitialAd != null) {
          interstitialAd.show(requireActivity())
            // The callback is assigned after show() is called.
            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    makeupViewModel.setIntermediateImage(this@EyeLashFragment.makeup!!.intermediateImage)
                    // Clearing the shared ad means this ad object is used for one apply only.
                    MainActivity.getInstance().interstitialAd = null
                    // Called when fullscreen content is dismissed.
                    super.onAdDismissedFullScreenContent()
                    // The short post lets the dismissal finish before this fragment is popped.
                    Handler(requireActivity().mainLooper).postDelayed({requireActivity().supportFragmentManager.popBackStack() }, 50)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show: saves and closes as on dismiss.

                    MainActivity.getInstance().interstitialAd = null
                    super.onAdFailedToShowFullScreenContent(adError)
                    // A failed show reuses the dismiss handler, so the image is still saved and
                    // the screen still closes.
                    onAdDismissedFullScreenContent()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // Called when fullscreen content is shown.

                }
            }
        } else {
            // With no ad, the image is saved and the screen closes at once, with the same 50 ms
            // post as the ad path.
            makeupViewModel.setIntermediateImage(makeup!!.intermediateImage)
            Handler(requireActivity().mainLooper).postDelayed({requireActivity().supportFragmentManager.popBackStack() }, 50)

        }



    }

}

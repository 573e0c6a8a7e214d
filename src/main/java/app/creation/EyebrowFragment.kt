/*
 * Builds an eyebrow editing screen with a preview image, a row of brow mask thumbnails, and a row
 * of color swatches with an opacity slider. Tapping a mask loads its layer resources into textures
 * and, after a short delay, replaces the mask row with the color row. Tapping a color updates
 * currentColors and asks the activity-scoped MakeupViewModel to apply textures, colors and
 * opacity. The preview shows the intermediate image of the Makeup received through the ViewModel's
 * LiveData. Apply commits that Makeup, may show an interstitial ad, stores the image in the
 * ViewModel and pops this fragment off the back stack.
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
import app.makeup.util.EyeShadowUtils.getEyeBrowMasks as eyeBrowMaskLayers
import app.makeup.util.EyeShadowUtils.getTypedArrayForCategory as maskThumbnails

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

class EyebrowFragment : Fragment() {
    private val logTag = javaClass.simpleName
    /**
     * Holds the layer resources of the last tapped mask. The slider and color taps read it, so a
     * mask must be tapped first; until then the read throws, and both callers catch it and only
     * log it.
     */
    private lateinit var textures: IntArray

    private lateinit var itemParams: LinearLayout.LayoutParams

    /**
     * Starts as three colors and is replaced by whatever MakeupViewModel.updateColors returns on
     * each color tap.
     */
    private var currentColors: IntArray? = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    private lateinit var rootview: View

    private lateinit var previewImage: ImageView
    private lateinit var backButton: ImageView
    private lateinit var backPressItems: ImageView
    private lateinit var applyButton: Button
    private lateinit var titleView: TextView
    private lateinit var maskScrollView: HorizontalScrollView
    private lateinit var colorScrollView: HorizontalScrollView
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var colorItemsContainer: LinearLayout
    private lateinit var maskItemsContainer: LinearLayout
    private lateinit var opacityContainer: LinearLayout
    private lateinit var makeupViewModel: MakeupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootview = inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)
        // Taking the ViewModel from the activity rather than from this fragment means it and its
        // LiveData outlive this fragment and are shared with other screens of the same activity.
        makeupViewModel = ViewModelProvider(requireActivity()).get(MakeupViewModel::class.java)
        previewImage = rootview.findViewById<ImageView>(R.id.image)
        titleView = rootview.findViewById<TextView>(R.id.appname)
        titleView.text = resources.getText(R.string.txt_eye_brow)

        colorItemsContainer = rootview.findViewById<LinearLayout>(R.id.items_image_colors)
        maskItemsContainer = rootview.findViewById<LinearLayout>(R.id.items_image_masks)
        opacityContainer = rootview.findViewById<LinearLayout>(R.id.container_opacity)
        opacityContainer.visibility = View.GONE
        colorScrollView = rootview.findViewById<HorizontalScrollView>(R.id.hz_scroll_colors)
        maskScrollView = rootview.findViewById<HorizontalScrollView>(R.id.hz_scroll_masks)

        backButton = rootview.findViewById<ImageView>(R.id.back_press)
        backButton.setOnClickListener(View.OnClickListener { view: View? -> onBackClick(view) })

        backPressItems = rootview.findViewById<ImageView>(R.id.back_press_items)
        backPressItems.setOnClickListener(View.OnClickListener { view: View? ->
            onItemsBackClick(view)
        })

        applyButton = rootview.findViewById<Button>(R.id.btn_apply)
        applyButton.setOnClickListener(View.OnClickListener { view: View? -> onApplyClick(view) })

        opacitySeekBar = rootview.findViewById<SeekBar>(R.id.sb_opacity)
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                // Scales the slider position to 0..1. For example, progress 50 on a max of 100
                // gives 0.5.
                val opacity = i.toFloat() / seekBar.max
                val timingLogger = TimingLogger(logTag, "makeup")
                try {
                    // Reapplies the makeup on every slider move with the current mask layers and
                    // colors. Any exception, including an unset textures, is logged and the slider
                    // keeps working.
                    makeupViewModel.applyMakeup(requireContext(), selectedIndex, textures, currentColors!!, opacity)
                } catch (e: Exception) {
                    Log.i(logTag, e.toString())
                }


                // Records the time taken since the logger was created, which covers the
                // applyMakeup call, under the "makeup" label.
                timingLogger.addSplit("applyCosmestic")
                timingLogger.dumpToLog()
                // Shows the image of the Makeup last delivered by the LiveData observer below. It
                // is null until the first emission.
                previewImage.setImageBitmap(makeup!!.intermediateImage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        val makeLiveData = makeupViewModel.makeupLiveData
        // Observing with the fragment's view as owner removes this observer when the view is
        // gone, so a later emission cannot touch an old previewImage.
        makeLiveData.observe(viewLifecycleOwner) {
            // Keeps the latest Makeup, which later slider moves, color taps and the apply button
            // all read.
            makeup = it
            previewImage.setImageBitmap(makeup!!.intermediateImage)
            Log.i(logTag, "getMakeupTool")
        }

        // Fills only the palette slot for selectedIndex from a color array resource. The color row
        // reads colorPalettes[index], so other slots stay null.
        colorPalettes[selectedIndex] = ColorArrayLoader.loadColorArray(resources, R.array.eye_lash_colors)
        // One LayoutParams object of 100 by 100 px with 5 px margins, shared by every color swatch
        // view.
        itemParams =
            LinearLayout.LayoutParams(100, 100).apply {
                setMargins(5, 5, 5, 5) // Set the margins as required
            }
        // activeMode is 0, so the screen opens on the mask row.
        populateItems(selectedIndex, activeMode)
        return rootview
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * One listener is shared by all mask thumbnails; the view's tag tells them apart.
     */
    private val maskClickListener = View.OnClickListener { view ->
        onMaskItemClick(view)
    }
    private val colorClickListener = View.OnClickListener { view ->
        onColorItemClick(view)
    }
    /**
     * Rebuilds one of the two rows. A mode equal to activeMode builds the mask row, colorMode
     * builds the color row, and any other value does nothing. Each call first empties its
     * container, so calling it again does not duplicate items.
     */
    private fun populateItems(index: Int, mode: Int) {
        if (mode == activeMode) {
            maskItemsContainer.removeAllViews()
            val params = LinearLayout.LayoutParams(150, 150)
            params.setMargins(10, 10, 10, 10)
            // The typed array for this category lists the thumbnail drawables, one per mask.
            val textureList = maskThumbnails(requireContext(), index)
            val size = textureList.length()
            for (i in 0 until size) {
                val imgView = ImageView(requireContext())
                Log.i(logTag, "Texture lenght: " + textureList.length())

                imgView.setBackgroundResource(R.drawable.circle)
                // Falls back to thumb_eye_lash_00 when an entry is not a resource reference.
                imgView.setImageResource(
                    textureList.getResourceId(
                        i, R.drawable.thumb_eye_lash_00
                    )
                )

                imgView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                // The position is stored as the tag and read back as an Int by onMaskItemClick to
                // pick the mask layers.
                imgView.tag = i
                maskItemsContainer.setPadding(8, 8, 8, 8)
                maskItemsContainer.addView(imgView, params)
                imgView.setOnClickListener(maskClickListener)
            }
            // Releases the typed array. It must not be read after this line, which is why the loop
            // above finishes first.
            textureList.recycle()
            makeupViewModel.hideView(requireContext(), colorScrollView)
            makeupViewModel.hideView(requireContext(), backPressItems)
            makeupViewModel.showView(requireContext(), maskScrollView)

        } else if (mode == colorMode) {
            colorItemsContainer.removeAllViews()
            val pallete = colorPalettes[index]
            Log.i(logTag, "color lenght: " + pallete!!.size)
            // One round swatch per palette entry. Its tag is the entry's position, which
            // onColorItemClick uses as the palette index.
            for (position in pallete.indices) {
                val color = pallete[position]
                Log.i(logTag, "color filter: $color")
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL
                drawable.cornerRadii = floatArrayOf(
                    0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
                )
                drawable.setColor(color)
                // A 5 px outline in colorPrimaryDark keeps swatches visible whatever their fill
                // color.
                drawable.setStroke(5, resources.getColor(R.color.colorPrimaryDark))
                val view = ImageView(requireContext())
                view.layoutParams = itemParams
                view.setImageDrawable(drawable)
                view.tag = position
                colorItemsContainer.addView(view)
                view.setOnClickListener(colorClickListener)
            }

            colorScrollView.visibility = View.VISIBLE
            backPressItems.visibility = View.VISIBLE
            maskScrollView.visibility = View.GONE
        }
    }

    private fun onMaskItemClick(view: View) {
        val `val` = view.tag as Int
        // Replaces the mask layers that every later applyMakeup call uses.
        textures = eyeBrowMaskLayers(requireContext(), `val`)
        Log.i(logTag, "Texture Size->" + textures.size)

        // Waits 150 ms off the main thread, then switches to the main dispatcher, because
        // populateItems and the view changes must run on the UI thread. The scope is tied to this
        // fragment's view, so the block does not run after the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            delay(150)
            withContext(Dispatchers.Main) {
                populateItems(selectedIndex, colorMode)
                colorScrollView.visibility = View.VISIBLE
                backPressItems.visibility = View.VISIBLE
                maskScrollView.visibility = View.GONE
            }
        }
    }
    private fun onBackClick(view: View?) {
        val handler = Handler(requireActivity().mainLooper)
        val runnable = Runnable {
            runnableScheduleActivity()
        }
        // Pops the back stack 150 ms after the tap rather than at once, unless an earlier tap has
        // already removed this fragment.
        handler.postDelayed(runnable, 150)
    }

    private fun runnableScheduleActivity() {
        if (isAdded) requireActivity().supportFragmentManager.popBackStack()
    }
    /**
     * Returns from the color row to the mask row and also hides the opacity panel. The current
     * textures and colors are kept.
     */
    private fun onItemsBackClick(view: View?) {
        makeupViewModel.hideView(requireContext(), backPressItems)
        makeupViewModel.hideView(requireContext(), colorScrollView)
        makeupViewModel.hideView(requireContext(), opacityContainer)
        makeupViewModel.showView(requireContext(), maskScrollView)
    }

    private fun onColorItemClick(view: View) {
        val index = view.tag as Int
        // A failed color lookup, such as a null palette slot, only shows a toast. The delayed
        // apply below still runs with the previous currentColors.
        try {
            applyColorFilter(selectedIndex, index)
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                resources.getString(R.string.error_failed_color),
                Toast.LENGTH_LONG
            ).show()
        }
        // A color tap always applies at full opacity. The slider, shown a few lines below, sets
        // any other value afterwards.
        val opacity = 1f
        Log.i(logTag, "color Opacity: $opacity")

        // The delayed block runs only while the view lives, and this catch covers its work.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            try {
                makeupViewModel.applyMakeup(requireContext(), selectedIndex, textures, currentColors!!, opacity)
                previewImage.setImageBitmap(makeup?.intermediateImage)

            } catch (e: Exception) {
                Log.i(logTag, e.toString())
                Toast.makeText(
                    requireContext(), resources.getString(R.string.makeup_not_applied), Toast.LENGTH_LONG
                ).show()
            }
        }

        // The opacity panel and the apply button are enabled only once a color has been tapped.
        makeupViewModel.showView(requireContext(), opacityContainer)
        applyButton.alpha = 1f
        applyButton.isEnabled = true
    }

    /**
     * Set only by the LiveData observer. onApplyClick asserts it is non-null.
     */
    private var makeup: Makeup? = null
    private fun onApplyClick(view: View?) {
        Log.i(logTag, "-> on VideoDOne")
        // Commits the current Makeup before any ad is shown, so the committed result does not
        // depend on how the ad ends.
        makeup!!.commit()
        if (MainActivity.instance.interstitialAd != null) {
            MainActivity.instance.interstitialAd!!.show(requireActivity())
            MainActivity.instance.interstitialAd!!
                .fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Saves the image to the ViewModel and clears the ad reference so the same ad
                    // is not shown again. It then pops this fragment 50 ms later on the main
                    // thread.
                    makeupViewModel.setIntermediateImage(makeup!!.intermediateImage)
                    MainActivity.instance.interstitialAd = null
                    super.onAdDismissedFullScreenContent()
                    val handler = Handler(requireActivity().mainLooper)
                    val runnable = Runnable {
                        onRunnableMyAction()
                    }
                    handler.postDelayed(runnable, 50)
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    // On a failed show, the image is saved and the fragment closed as on dismiss.
                    MainActivity.instance.interstitialAd = null
                    super.onAdFailedToShowFullScreenContent(p0)
                    // Reuses the dismiss handler, so the image is also saved when the ad cannot be
                    // shown.
                    onAdDismissedFullScreenContent()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                }
            }
        } else {
            // With no ad loaded, the image is saved and the fragment popped right away, after the
            // same 50 ms delay.
            makeupViewModel.setIntermediateImage(makeup!!.intermediateImage)
            val handler = Handler(requireActivity().mainLooper)
            val runnable = Runnable {
                onRunnableMyAction()
            }
            handler.postDelayed(runnable, 50)
        }
    }

    private fun onRunnableMyAction() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Looks up the tapped color and merges it into currentColors through the ViewModel. For
     * example, index 0 and position 2 pass colorPalettes[0][2] along with the current colors.
     */
    private fun applyColorFilter(index: Int, position: Int) {
        val colorPallete = colorPalettes[index]
        currentColors = makeupViewModel.updateColors(currentColors, colorPallete!![position])
    }

    /**
     * Creates the fragment with an empty argument bundle; onCreate reads no values from it.
     */
    companion object Factory {
        fun create(): EyebrowFragment = EyebrowFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Mode values for populateItems: 1 builds the color row, and activeMode, which is 0, builds
     * the mask row.
     */
    private val colorMode: Int = 1
    private var activeMode = 0
    /**
     * Category index used for the thumbnail list, the palette slot and every applyMakeup call.
     * Nothing in this class changes it from 0.
     */
    private var selectedIndex = 0
    /**
     * Eight palette slots indexed by category. A slot stays null until it is loaded.
     */
    private val colorPalettes = arrayOfNulls<IntArray?>(8)
}

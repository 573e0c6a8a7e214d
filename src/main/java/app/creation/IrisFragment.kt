/*
 * Lets the user pick an iris texture and then a tint color, previews the result on an image, and
 * hands the finished image back through a view model shared with the activity. onCreateView wires
 * the views, loads the iris color list for mode 3 and lists the texture thumbnails. Tapping a
 * thumbnail stores a pair of texture resource IDs and swaps the list for color swatches. Tapping a
 * swatch merges that color into selectedColors and repaints. The apply button commits the shared
 * Makeup object and passes its intermediate image back before leaving. The textures field is set
 * only by a thumbnail tap, so a color or slider repaint must come after one; makeuptool arrives
 * from the view model's live data.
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
import app.makeup.util.EyeShadowUtils.getTypedArrayForCategory as loadTextures

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel

class IrisFragment : Fragment() {
    private lateinit var  inflateView :View
    private var  tag :String = this.javaClass.simpleName
    private lateinit var  makeupViewModel : MakeupViewModel
    private lateinit var  btnApply : Button
    private lateinit var  onBackPressView : ImageView
    private lateinit var  backPressItems : ImageView
    private lateinit var  imageView: ImageView
    private lateinit var  titleTv : TextView
    private lateinit var  textures :IntArray
    private lateinit var  sbOpacity: SeekBar
    private lateinit var  itemImagesColors : LinearLayout
    private lateinit var  itemImagesMaskts : LinearLayout
    private lateinit var  containerOpacity : LinearLayout
    private lateinit var  hsColors : HorizontalScrollView
    private lateinit var  hsMasks : HorizontalScrollView
    private lateinit var  layoutParams: LinearLayout.LayoutParams
    /**
     * Colors passed to applyMakeup, replaced by whatever updateColors returns on each swatch tap.
     */
    private var selectedColors:IntArray? = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)




    /**
     * Value of show's second argument that builds the color swatch row; currentMode (0) builds the
     * texture list instead.
     */
    private val MODE_COLORS = 1

    /**
     * Used both as the texture category passed to loadTextures and as the slot in
     * selectedColorsByMode.
     */
    private var selectedMode = 3
    /**
     * One optional color list per mode index 0 to 7; only the selectedMode slot is filled, in
     * onCreateView, and show and applyColor dereference it with !!.
     */
    private val selectedColorsByMode = arrayOfNulls<IntArray>(8)
    private var currentMode = 0
    /**
     * Null until the live-data observer below delivers a value; the apply and slider handlers use
     * !! on it.
     */
    private var makeuptool: Makeup?=null

    companion object Factory {
        /**
         * The bundle is empty, so the fragment carries no arguments.
         */
        fun create(): IrisFragment {
            val args = Bundle().apply {

            };

            return  IrisFragment().apply {
                arguments = args
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inflateView=inflater.inflate(R.layout.fragment_makeup_layout_parent, container, false)
        // Scoped to the activity, so other fragments in the same activity get this same view model
        // instance and its live data.
        makeupViewModel = ViewModelProvider(requireActivity()).get(MakeupViewModel::class.java)
        imageView =inflateView.findViewById<ImageView>(R.id.image)
        titleTv =inflateView.findViewById(R.id.appname)
        titleTv.text = resources.getText(R.string.txt_lens)
        itemImagesColors = inflateView.findViewById<LinearLayout>(R.id.items_image_colors)
        itemImagesMaskts = inflateView.findViewById<LinearLayout>(R.id.items_image_masks)
        containerOpacity =  inflateView.findViewById<LinearLayout>(R.id.container_opacity)
        // Hidden here and again on each swatch tap and on the items back button, so the opacity
        // slider stays out of view in these paths.
        containerOpacity.visibility =View.GONE
        hsColors =inflateView.findViewById<HorizontalScrollView>(R.id.hz_scroll_colors)
        hsMasks =inflateView.findViewById<HorizontalScrollView>(R.id.hz_scroll_masks)
        onBackPressView =inflateView.findViewById<ImageView>(R.id.back_press)
        onBackPressView.setOnClickListener {
            // Pops the back stack 150 ms after the tap, on the main looper, unless an earlier tap
            // has already removed this fragment.
            Handler(requireActivity().getMainLooper()).postDelayed({
                if (isAdded) requireActivity().supportFragmentManager.popBackStack()
            }, 150)
        }
        backPressItems =inflateView.findViewById<ImageView>(R.id.back_press_items)
        backPressItems.setOnClickListener {
            // Returns from the swatches and slider to the mask list.
            makeupViewModel.hideView(requireContext(),backPressItems)
            makeupViewModel.hideView(requireContext(),hsColors)
            makeupViewModel. hideView(requireContext(),containerOpacity)
            makeupViewModel.showView(requireContext(),hsMasks)
        }
        btnApply= inflateView.findViewById<Button>(R.id.btn_apply)
        btnApply.setOnClickListener {
            Log.i(tag, "-> on VideoDOne");
            // Commits the edits before the intermediate image is read and stored, on both the ad
            // and the no-ad path.
            makeuptool!!.commit()
            // With an ad loaded, the result image is stored and the fragment popped only after the
            // ad is dismissed or has failed to show.
            if(MainActivity.getInstance().interstitialAd != null){
                MainActivity.getInstance().interstitialAd.show(requireActivity())

                // The callback stores the image, clears the shared ad reference so it is not shown
                // again, and pops after 50 ms.
                MainActivity.getInstance().interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        makeupViewModel.setIntermediateImage(makeuptool!!.getIntermediateImage())
                        MainActivity.getInstance().interstitialAd = null
                        super.onAdDismissedFullScreenContent()

                        Handler(requireActivity().getMainLooper()).postDelayed({
                            requireActivity().supportFragmentManager.popBackStack()
                        }, 50)
                    }

                    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                        MainActivity.getInstance().interstitialAd = null


                        super.onAdFailedToShowFullScreenContent(p0)
                        // Failure reuses the dismiss path, so the image is stored and the fragment
                        // popped whether or not the ad could be shown.
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                    }
                }
            }else{
                makeupViewModel.setIntermediateImage(makeuptool!!.getIntermediateImage())
                Handler(requireActivity().getMainLooper()).postDelayed({
                    requireActivity().supportFragmentManager.popBackStack()
                }, 50)

            }
        }
        sbOpacity = inflateView.findViewById<SeekBar>(R.id.sb_opacity)
        sbOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps the slider to 0..1, e.g. progress 40 with max 100 gives 0.4.
                val opacity = progress.toFloat() / seekBar.max
                val timings = TimingLogger(tag, "makeup")
                try {
                  // A failure here is only logged, and the image below is still refreshed from
                  // makeuptool.
                  makeupViewModel.applyMakeup(requireContext(),selectedMode, textures,   selectedColors!!,opacity)
                } catch (e : Exception){
                    Log.i(tag, e.toString())
                }
                timings.addSplit("applyCosmestic")
                timings.dumpToLog()
                // Shows makeuptool's current intermediate image whether or not applyMakeup
                // succeeded.
                imageView.setImageBitmap(makeuptool!!.getIntermediateImage());

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Observed with the fragment's view as the lifecycle owner. This sets makeuptool, which the
        // apply, slider and color paths dereference.
        makeupViewModel.makeupLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {i->
            makeuptool = i
            imageView.setImageBitmap(i.getIntermediateImage())
            Log.i(tag, "getMakeupTool")
        })
        // Must run before show, because swatch taps and applyColor read this slot with !!.
        selectedColorsByMode[selectedMode] = ColorArrayLoader.loadColorArray(resources, R.array.iris_colors)
        // One params object shared by every color swatch: 100 by 100 pixels with a 5-pixel margin
        // on each side.
        layoutParams = LinearLayout.LayoutParams(100, 100)
        layoutParams.setMargins(5, 5, 5, 5)
        // currentMode equals itemsIn here, so the first screen is the texture list.
        show(selectedMode,currentMode)
        return inflateView
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    /**
     * The view's tag holds the swatch's index into the current mode's color list, set in show.
     */
    private val onColorSelected = View.OnClickListener { v ->
        val colorIndex = v.tag as Int
        try {
            // If the index lookup or the merge throws, a toast is shown and the delayed repaint
            // below still runs with the previous colors.
            applyColor(selectedMode, colorIndex)
        }catch ( i :Exception){
            Toast.makeText(requireContext() , resources.getString(R.string.error_failed_color) ,Toast.LENGTH_LONG).show()
        }
        val opacity =1.0f
        Log.i(tag, "color Opacity: "+opacity)
        // Repaints 100 ms later on the main thread, always at full opacity (1f), while the view
        // lives. The try covers the work done then.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            try {
                makeupViewModel.applyMakeup(requireContext(), selectedMode ,textures,    selectedColors,1f)
                imageView.setImageBitmap(makeuptool?.getIntermediateImage())
            }catch (f: Exception){
                Log.i(tag, f.toString())
                Toast.makeText(requireContext() , resources.getString(R.string.makeup_not_applied) ,Toast.LENGTH_LONG).show()
            }
        }
        // Runs at once, before the delayed repaint, along with enabling the apply button.
        makeupViewModel.hideView(requireContext(),containerOpacity)
        btnApply.alpha = 1.0f
        btnApply.isEnabled= true
    }

   /**
    * The view's tag is the thumbnail's position in the texture list built by show.
    */
   private val onTextureSelected = View.OnClickListener { v ->
       val texture =v.tag as Int;

       // two consecutive drawable resources per texture
       val textures = IntArray(2)
       // Texture index t maps to the base value plus 2t and plus 2t+1, e.g. index 3 gives base+6
       // and base+7.
       textures[0] = 2131231171 + texture * 2
       textures[1] = 2131231172 + texture * 2
       this.textures= textures
        Log.i(tag, "Texture Size->"+textures.size)
        // Waits 150 ms off the main thread, then switches to Main, because views may only be
        // changed there. Both stop if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            delay(150L)
            withContext(Dispatchers.Main) {
                show(selectedMode, MODE_COLORS)
                hsColors.visibility=View.VISIBLE
                backPressItems.visibility=View.VISIBLE
                hsMasks.visibility=View.GONE
            }
        }
    }
    /**
     * Rebuilds one of two rows: the texture thumbnails when itemsIn equals currentMode, or the
     * color swatches for mode when itemsIn equals MODE_COLORS; any other value changes nothing.
     */
    private  fun show(mode:Int ,itemsIn : Int) {
           // Clearing first keeps the row from getting duplicate thumbnails when it is rebuilt.
           if (itemsIn == currentMode) {
                itemImagesMaskts.removeAllViews();
                val params =
                    LinearLayout.LayoutParams(150, 150);
                params.setMargins(10, 10, 10, 10);
               // The returned typed array holds one thumbnail resource per texture; its position
               // becomes the tag read by onTextureSelected.
               val   styleArray = loadTextures(requireContext(), mode);
               val styleLength = styleArray.length();
               for (i in 0 until styleLength ) {
                   val v = ImageView(requireContext())

                   Log.i(tag, "Texture lenght: "+styleArray.length())
                    v.setBackgroundResource(R.drawable.circle);
                    // Falls back to thumb_iris_00 if the entry at this position is not a resource.
                    v.setImageResource(styleArray.getResourceId(i, R.drawable.thumb_iris_00));
                    v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    v.setTag(i)
                    itemImagesMaskts.setPadding(8, 8, 8, 8)
                   itemImagesMaskts.addView(v, params);
                   v.setOnClickListener(onTextureSelected)
                }
               // Recycled only after the loop, since the typed array cannot be read once it is
               // recycled.
               styleArray.recycle()
               makeupViewModel.hideView(requireContext(),hsColors)
               makeupViewModel.hideView(requireContext(),backPressItems)
                makeupViewModel. showView(requireContext(),hsMasks)
            } else if (itemsIn == MODE_COLORS) {
               itemImagesColors.removeAllViews();
                // Throws on !! if this mode's slot was never loaded.
                val colors = selectedColorsByMode[mode];
               Log.i(tag, "color lenght: "+colors!!.size)
                for (i in colors.indices) {
                    Log.i(tag, "color filter: "+colors[i])
                    val drawable = GradientDrawable ()
                   drawable.shape = GradientDrawable.OVAL
                    // Eight zero radii, an x and y value for each of the four corners.
                    drawable.cornerRadii = FloatArray(8){i-> 0.0f}
                    drawable.setColor(colors[i])
                    drawable.setStroke(5, resources.getColor(R.color.colorPrimaryDark));
                    val v = ImageView(requireContext());
                    // Every swatch gets the same shared params object built in onCreateView.
                    v.layoutParams = layoutParams;
                    v.setImageDrawable(drawable);
                    v.setTag(i)
                   itemImagesColors.addView(v);
                   v.setOnClickListener(onColorSelected)
                }
               hsColors.visibility = View.VISIBLE
               backPressItems.visibility = View.VISIBLE
               hsMasks.visibility = View.GONE
            }
        }




    /**
     * Looks up the color at colorIndex in this mode's list, so an index past its end throws into
     * the caller's catch.
     */
    private fun applyColor(mode: Int, colorIndex: Int) {
        val colors = selectedColorsByMode[mode]
        val color = colors!![colorIndex]

        // The view model combines the current colors with the tapped one; its result replaces
        // selectedColors for later repaints.
        selectedColors= makeupViewModel.updateColors(this.selectedColors ,color)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}

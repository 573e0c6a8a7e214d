// Small replacement for the edmodo image cropper (not served by any registry): the same crop screen as the uCrop replacement, with its request and result codes.
package com.theartofdev.edmodo.cropper;

import com.yalantis.ucrop.UCropActivity;

public class CropImageActivity extends UCropActivity {
}

/*
 * Lets the user pick two images, an ID card and a terms sheet, copy each into app-private storage
 * and upload it as a multipart request with the stored mobile number, or preview the server copy
 * in an ImageDialog. Tapping an image runs askReadPermission, then openImagePicker and a pick
 * method, and onActivityResult copies the result and re-enables the matching upload button.
 * uploadID and uploadTerms post the copied file. The path fields, chosen flags and the showing
 * flag are shared across these callbacks. Both uploads read and clear entries in the "prefs"
 * SharedPreferences file.
 */
package com.melroto.testmode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.melroto.testmode.ui_components.ColoredSnackBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Upload extends AppCompatActivity {
    AppCompatImageView id,terms;
    AppCompatButton sendID,sendTerms,showID,showTerms;
    String idPath,termsPath,mobile,TermsUrl,IDUrl,host;
    /**
     * idChoosed and termsChoosed record whether a copied file is ready for each slot, and
     * onActivityResult reads them to enable the buttons; showing is a single flag shared by both
     * uploads, so at most one progress snackbar is raised at a time across them.
     */
    boolean idChoosed,termsChoosed,showing=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        id = findViewById(R.id.id_card);
        terms = findViewById(R.id.terms);
        sendID = findViewById(R.id.upload_id);
        sendTerms = findViewById(R.id.upload_terms);
        showID = findViewById(R.id.show_id);
        showTerms = findViewById(R.id.show_terms);
        // Both upload buttons start disabled, and only onActivityResult turns them on after a
        // successful copy.
        sendTerms.setEnabled(false);
        sendID.setEnabled(false);

        // The networking library is initialized here, before uploadID or uploadTerms can build a
        // request.
        AndroidNetworking.initialize(this);
        SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
        // mobile is sent with every upload and also builds the fallback preview URLs; the "terms"
        // and "id" keys hold stored image URLs and default to empty.
        mobile = prefs.getString("mobile","");
        TermsUrl = prefs.getString("terms","");
        IDUrl = prefs.getString("id","");

        id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot number travels unchanged to openImagePicker: 0 selects the ID card
                // image and 1 the terms image.
                askReadPermission(0);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askReadPermission(1);
            }
        });
        sendTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadTerms();
            }
        });
        sendID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadID();
            }
        });
        showID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCache(Upload.this);
                FragmentManager fm = getSupportFragmentManager();
                ImageDialog imageDialog= new ImageDialog();
                imageDialog.show(fm,"fragment_edit_name");

                // Any stored URL under 10 characters, including the empty default or the empty
                // value written after a successful upload, is replaced by a built URL; for
                // example, mobile "123" gives hostssl + "uploads/123ID.jpg".
                if(IDUrl.length()<10)
                    IDUrl=Urls.hostssl+"uploads/"+mobile+"ID.jpg";
                Log.i("tracer", "onClick: ID:"+IDUrl);
                imageDialog.setUrl(IDUrl);
            }
        });
        // Only on API 19 exactly do uploads use the plain http host; every other level uses
        // hostssl, and the preview URLs above always use hostssl.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            this.host = Urls.host;
        else
            this.host = Urls.hostssl;

        showTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCache(Upload.this);
                FragmentManager fm = getSupportFragmentManager();
                ImageDialog imageDialog= new ImageDialog();
                imageDialog.show(fm,"fragment_edit_name");
                // Uses the same under-10-character fallback as the ID preview, with the file name
                // mobile + "Terms.jpg".
                if(TermsUrl.length()<10)
                    TermsUrl=Urls.hostssl+"uploads/"+mobile+"Terms.jpg";
                Log.i("tracer", "onClick: Terms:"+TermsUrl);
                imageDialog.setUrl(TermsUrl);

            }
        });

    }

    /**
     * Uploads only if onActivityResult has stored a non-blank copied path, and otherwise shows an
     * alert. It clears the cache and then posts the file as the "image" part, with mobile as a
     * parameter, to host + uploadID.
     */
    private void uploadID() {
        if(idPath!=null&&!idPath.trim().isEmpty()){
            deleteCache(this);
            AndroidNetworking.upload(this.host+Urls.uploadID)
                    .addMultipartFile("image",new File(idPath))
                    .addMultipartParameter("mobile",mobile)
                    .setTag("UPLOADID")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Progress fires many times during one upload, so the showing flag
                            // keeps the indefinite snackbar from being created again; both result
                            // callbacks reset the flag.
                            if(!showing) {
                                ColoredSnackBar.info(Snackbar.make(sendID, "در حال آپلود...", Snackbar.LENGTH_INDEFINITE))
                                        .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                        .show();
                                showing=true;
                            }
                        }
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Tracer:success",response);
                            ColoredSnackBar.success(Snackbar.make(sendID, "کارت ملی آپلود شد...", Snackbar.LENGTH_SHORT))
                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .show();
                            // On success the stored "id" URL and IDUrl are emptied, so the next
                            // preview falls back to the built uploads/<mobile>ID.jpg address.
                            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                            prefs.edit().putString("id","")
                                    .apply();
                            IDUrl="";
                            showing=false;
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.i("Tracer:UPLOADID err",anError.toString());
                            ColoredSnackBar.alert(Snackbar.make(sendID, "آپلود کارت ملی ناموفق...", Snackbar.LENGTH_SHORT))
                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .show();
                            showing=false;

                        }
                    });
        }else {
            ColoredSnackBar.alert(Snackbar.make(sendID, "ابتدا تصویر کارت ملی را انتخاب کنید...", Snackbar.LENGTH_SHORT))
                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                    .show();

        }
    }

    /**
     * Follows uploadID step for step, but sends termsPath to host + uploadTerms and clears the
     * "terms" key. Its snackbars are also anchored on sendID.
     */
    private void uploadTerms() {
        if(termsPath!=null&&!termsPath.trim().isEmpty()){
            deleteCache(this);
            AndroidNetworking.upload(this.host+Urls.uploadTerms)
                    .addMultipartFile("image",new File(termsPath))
                    .addMultipartParameter("mobile",mobile)
                    .setTag("UPLOADTERMS")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            if(!showing) {
                                ColoredSnackBar.info(Snackbar.make(sendID, "در حال آپلود...", Snackbar.LENGTH_INDEFINITE))
                                        .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                        .show();
                                showing=true;
                            }
                        }
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Tracer:UPLOADTERMS",response);
                            SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);

                            ColoredSnackBar.success(Snackbar.make(sendID, "قرارداد آپلود شد...", Snackbar.LENGTH_SHORT))

                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .show();
                            prefs.edit().putString("terms","")
                                    .apply();
                            TermsUrl="";
                            showing=false;
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.i("Tracer:UPLOADTERMS err",anError.toString());
                            ColoredSnackBar.alert(Snackbar.make(sendID, "آپلود قرارداد ناموفق...", Snackbar.LENGTH_SHORT))
                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .show();
                            showing=false;

                        }
                    });
        }else {
            ColoredSnackBar.alert(Snackbar.make(sendID, "ابتدا تصویر قرارداد را انتخاب کنید...", Snackbar.LENGTH_SHORT))
                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                    .show();

        }
    }

    private void askReadPermission(int i) {
        // From API 33 no permission request is made. Below that, Dexter asks for
        // READ_EXTERNAL_STORAGE, and only a grant reaches openImagePicker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the document picker needs no storage permission.
            openImagePicker(i);
            return;
        }
        Dexter.withContext(this)
                .withPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)

                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        openImagePicker(i);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // check if permanently denied
                        if (permissionDeniedResponse!= null && permissionDeniedResponse.isPermanentlyDenied()) {
                            // After a permanent denial the system dialog no longer appears, so the
                            // snackbar action opens this app's details screen in Settings, built
                            // from a package URI.
                            ColoredSnackBar.warning(Snackbar.make(sendID, "برای تعویض عکس دسترسی لازم است...", Snackbar.LENGTH_LONG))
                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .setAction("اجازه دادن", v -> {
                                        Intent intent=new Intent(
                                                android.provider.Settings
                                                        .ACTION_APPLICATION_DETAILS_SETTINGS);

                                        Uri uri=Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        Upload.this.startActivity(intent);

                                    })
                                    .show();
                        }else {
                            ColoredSnackBar.warning(Snackbar.make(sendID, "برای تعویض عکس دسترسی لازم است...", Snackbar.LENGTH_LONG))
                                    .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                    .show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Dexter holds the request until continuePermissionRequest is called,
                        // which happens only if the user taps the snackbar action.
                        ColoredSnackBar.warning(Snackbar.make(sendID, "برای تعویض عکس دسترسی لازم است...", Snackbar.LENGTH_LONG))

                                .setTextColor(getResources().getColor(R.color.colorTextWhite))
                                .setAction("اجازه دادن", v -> {
                                    permissionToken.continuePermissionRequest();
                                })
                                .show();

                    }
                }).check();
    }

    /**
     * startActivityForResult returns at once, so the flag reset and the button disabling run
     * before any result arrives. If the user cancels, that slot's flag stays false and its button
     * stays disabled, even though an older path may still be stored.
     */
    private void openImagePicker(int i) {
        if(i == 0) {
            pickImageID();
            idChoosed=false;
        } else { // i == 1
            pickImageTerms();
            termsChoosed=false;
        }
        sendID.setEnabled(false);
        sendTerms.setEnabled(false);
    }

    private void pickImageID() {
        Intent i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Storage Access Framework document picker (API 33+)
            i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
        } else {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Request code 1 marks the ID card pick in onActivityResult; pickImageTerms uses 2.
        startActivityForResult(
                Intent.createChooser(i, "انتخاب تصویر روی کارت ملی"),
              1
        );
    }

    private void pickImageTerms() {
        Intent i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Storage Access Framework document picker (API 33+)
            i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
        } else {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(
                Intent.createChooser(i, "انتخاب تصویر قرارداد امضا شده"),
              2
        );
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A branch runs only for RESULT_OK with a non-null data URI. The preview shows the URI
        // directly, while the content is copied to a file because the upload methods build a File
        // from the stored path.
        if (requestCode == 1
                && resultCode == RESULT_OK
                && data != null
                && data.getData() != null) {
            idChoosed=true;
            id.setImageURI(data.getData());

            Uri selectedImage = data.getData();
            idPath = copyUriToPrivateFile(selectedImage, "id_upload_");
            // A null path means the copy failed, so the flag is cleared and the button stays
            // disabled.
            if (idPath == null) {
                idChoosed=false;
                ColoredSnackBar.alert(Snackbar.make(sendID, "خواندن تصویر کارت ملی ناموفق بود...", Snackbar.LENGTH_SHORT))
                        .setTextColor(getResources().getColor(R.color.colorTextWhite))
                        .show();
            }
        } else if (requestCode == 2
                && resultCode == RESULT_OK
                && data != null
                && data.getData() != null) {
            termsChoosed=true;
            terms.setImageURI(data.getData());
            Uri selectedImage = data.getData();
            termsPath = copyUriToPrivateFile(selectedImage, "terms_upload_");
            if (termsPath == null) {
                termsChoosed=false;
                ColoredSnackBar.alert(Snackbar.make(sendID, "خواندن تصویر قرارداد ناموفق بود...", Snackbar.LENGTH_SHORT))
                        .setTextColor(getResources().getColor(R.color.colorTextWhite))
                        .show();
            }
        }
        // This runs for every result, including cancels and unrelated codes; it only enables
        // buttons and never disables them.
        if(idChoosed)
            sendID.setEnabled(true);
        if(termsChoosed)
            sendTerms.setEnabled(true);
    }

    /**
     * Copies the picked content into files/picked_images and returns the absolute path, or null if
     * the directory can't be made, the stream is null or an IOException occurs. createTempFile
     * inserts a random part between prefix and extension, so repeated picks don't overwrite each
     * other.
     */
    private String copyUriToPrivateFile(Uri uri, String prefix) {
        try {
            File outDir = new File(getFilesDir(), "picked_images");
            if (!outDir.exists() && !outDir.mkdirs()) {
                return null;
            }

            String ext = ".jpg";
            String type = getContentResolver().getType(uri);
            // The extension comes from the content's MIME type; for example, "image/png" gives
            // ".png", and when no extension is found the ".jpg" default stays.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (extension != null && !extension.trim().isEmpty()) {
                ext = "." + extension;
            }

            File outFile = File.createTempFile(prefix, ext, outDir);
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                if (in == null) {
                    return null;
                }
                // The content is copied in 8 KB chunks until read returns -1; try-with-resources
                // closes both streams, even on the early null return.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e("Upload", "copyUriToPrivateFile: ", e);
            return null;
        }
    }

    /**
     * Recursively deletes the cache directory, itself included, through deleteDir. Any exception
     * is printed and swallowed, so callers never see a failure and the boolean result is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first and stops at the first child that can't be removed, returning false. It
     * returns true only when the directory itself, or a single file, is deleted; null or a missing
     * path gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}

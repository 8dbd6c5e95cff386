/*
 * Lists the device's PNG and JPEG images grouped by media-store folder, then lets the user open a
 * folder and toggle images in the hosting picker activity's selection. onCreateView starts
 * SearchTemplateByShape, whose background step calls getImagesData and whose post step binds the
 * folder grid. A folder tap swaps to the image grid, and refreshGallery swaps back. The adapters
 * and the activity are kept in static fields shared by every instance of the fragment.
 */
package com.example.photoresizer.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.Toast;

import com.example.photoresizer.R;
import com.example.photoresizer.activity.CrashlyticsTracker;
import com.example.photoresizer.activity.ImagePickerActivity;
import com.example.photoresizer.adepter.GalleryFolderAdapter;
import com.example.photoresizer.adepter.ImageGalleryAdapter;
import com.example.photoresizer.view.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFragment extends Fragment {

    /**
     * Shows the images of the folder that was last tapped.
     */
    GridView galleryGridView;
    /**
     * Shows one cell per folder once the background scan has found any.
     */
    GridView folderGridView;
    /**
     * Static, so it outlives this fragment and is shared with any other instance; it is replaced
     * on each folder tap.
     */
    public static ImageGalleryAdapter mGalleryAdapter;

    /**
     * Built only when the scan finds at least one folder; the folder click listener reads it.
     */
    public static GalleryFolderAdapter mFolderAdapter;

    /**
     * Holds the selection. It is set in onAttach, onCreateView and the background task, each time
     * by a cast, so the host must be an ImagePickerActivity or a ClassCastException follows.
     */
    public static ImagePickerActivity mActivity;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (ImagePickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.picker_fragment_gallery, container, false);
        galleryGridView = view.findViewById(R.id.gallery_grid);
        folderGridView = view.findViewById(R.id.folder_grid);
        mActivity = (ImagePickerActivity) getActivity();
        // Loads the folders off the main thread; doInBackground ignores the empty string argument.
        new SearchTemplateByShape().execute("");

        folderGridView.setOnItemClickListener((parent, v, position, id) -> {
            // The folder adapter's item is that folder's URI list, taken from the map built by
            // getImagesData.
            mGalleryAdapter = new ImageGalleryAdapter(getActivity(), (List<Uri>) mFolderAdapter.getItem(position));
            galleryGridView.setAdapter(mGalleryAdapter);
            galleryGridView.setVisibility(View.VISIBLE);
            // Only one grid is visible at a time; needRefreshing reads this state.
            folderGridView.setVisibility(View.GONE);


        });
        galleryGridView.setOnItemClickListener((parent, v, position, id) -> {

            Uri image = mGalleryAdapter.getItem(position);
            // Only the dimensions are read. A zero or negative width or height means the image
            // could not be decoded, so it is rejected with a toast.
            BitmapFactory.Options bitmapDims = ImageUtils
                    .getBitmapDims(image, getActivity());
            float width = bitmapDims.outWidth;
            float height = bitmapDims.outHeight;

            if (width <= 0 || height <= 0) {
                Toast.makeText(getActivity(), getActivity().getResources()
                        .getString(R.string.error_imageSelection), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Tapping toggles the image: an already selected URI is removed, and any other is
                // added.
                if (mActivity.containsImage(image)) {
                    mActivity.removeUri(image);
                } else {
                    mActivity.addImage(image);
                }
                // Redraws the grid so the changed selection shows.
                mGalleryAdapter.notifyDataSetChanged();
            } });
        return view;
    }

    /**
     * Returns from one folder's images to the folder list and leaves the image grid's adapter in
     * place.
     */
    public void refreshGallery(){
        galleryGridView.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
    }

    public HashMap<String, List<Uri>> getImagesData(Context context) {
        HashMap<String, List<Uri>> data = new HashMap<>();
        // Asks the media store for each image's file path and folder name, limited to the MIME
        // types mapped from png and jpg, sorted by title in descending order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}, MediaStore.Images.Media.MIME_TYPE + " IN(?,?)",
                new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")}, MediaStore.Images.Media.TITLE + " DESC");
        // A null or empty cursor yields an empty map, which leaves the folder grid without a new
        // adapter.
        if ((cursor == null) || (cursor.getCount() <= 0)) {
        } else {
            // Iterating through entire cursor to fetch all images path and appending these path to the HashMap, with their folder name as key.
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                if (data.containsKey(bucketName)) {
                    // Each file path becomes a Uri through Uri.parse, so a path such as
                    // /sdcard/DCIM/a.jpg carries no scheme. A null folder name becomes a null key
                    // in the HashMap.
                    data.get(bucketName).add(Uri.parse(imagePath));
                } else {
                    List<Uri> paths = new ArrayList<>();
                    paths.add(Uri.parse(imagePath));
                    data.put(bucketName, paths);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }


public boolean needRefreshing(){

       // True while a folder's images are shown, that is, while the folder grid is hidden.
       if( folderGridView.getVisibility()==View.GONE){
           return true;
       }else{
           return false;
       }
    }

    /**
     * Runs the media-store scan in the background behind a modal spinner, then hands the result to
     * the folder grid.
     */
    public class SearchTemplateByShape extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        /**
         * Starts empty, so onPostExecute sees size zero when the scan throws or no activity is
         * available.
         */
        HashMap<String, List<Uri>> hashMap = new HashMap<>();

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss it before the scan finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public String doInBackground(String... strings) {

            if (getActivity() != null) {
                mActivity = (ImagePickerActivity) getActivity();
            }
            if (mActivity != null) {
                try {
                    // A failure is reported and swallowed, which leaves hashMap empty.
                    hashMap = getImagesData(mActivity);
                } catch (Exception e) {
                    CrashlyticsTracker.report(e, "Exception");
                    e.printStackTrace();
                }
            }

            // onPostExecute ignores the returned string.
            return "yes";
        }

        @Override
        public void onPostExecute(String s) {

            progressDialog.dismiss();

            // With no folders found, the folder grid keeps whatever adapter it already had.
            if (hashMap.size() != 0) {
                mFolderAdapter = new GalleryFolderAdapter(getActivity(),hashMap);
                folderGridView.setAdapter(mFolderAdapter);
            }


        }
    }
}

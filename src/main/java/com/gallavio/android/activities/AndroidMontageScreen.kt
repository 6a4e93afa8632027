/*
 * Plays a montage of pictures on an OpenGL ES 2.0 surface. The picture list comes from the intent
 * or from the device's image store, and EglVisualSurface renders it with one active transition
 * picked at random on each creation. The surface view follows the activity's resume and pause, and
 * the montage is closed on the GL thread at each pause. When reading pictures needs a permission,
 * the screen starts empty, asks for it, and recreates itself once it is granted, so onCreate runs
 * again with access.
 */
package com.gallavio.android.activities

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.altarel.IMP.realtimes.RealTimesTransition
import com.altarel.IMP.realtimes.gles.EglVisualSurface

/**
 * The montage player: plays the pictures it is handed (EXTRA_PICTURES, picture URIs, e.g. an
 * album's), or else the device's pictures, with one transition chosen at random over the cuts.
 */
class AndroidMontageScreen : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var montage: EglVisualSurface
    private lateinit var surfaceView: GLSurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pictures = intent.getStringArrayListExtra(EXTRA_PICTURES) ?: devicePictures()
        // random() on an empty list throws NoSuchElementException, so at least one transition has
        // to report itself active.
        val transition = RealTimesTransition.entries.filter { it.isActive() }.random()
        montage = EglVisualSurface(this, pictures, transition)
        surfaceView = GLSurfaceView(this)
        surfaceView.setEGLContextClientVersion(2)
        // The comic pack draws through the stencil buffer.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 8)
        surfaceView.setRenderer(montage)
        setContentView(surfaceView)
    }

    override fun onResume() {
        super.onResume()
        surfaceView.onResume()
    }

    override fun onPause() {
        // close is queued so it runs on the GL thread with the renderer's other GL calls, not on
        // the main thread.
        surfaceView.queueEvent(montage::close)
        surfaceView.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every request code is handled alike. An empty result, as when the request is
        // interrupted, counts as not granted and leaves the montage empty; on a grant, recreate
        // runs onCreate again, which now finds the permission.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            recreate()
        }
    }

    /**
     * The device's pictures, newest first; none until the user lets the app read them.
     */
    private fun devicePictures(): List<String> {
        // From API 33 images need READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Asks with request code 0 and returns at once; the answer arrives later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(permission), 0)
            return emptyList()
        }
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val pictures = mutableListOf<String>()
        // Only the id column is read, newest added first. A null cursor yields an empty list, and
        // use closes the cursor. Each id is appended to the images content URI, so id 42 gives
        // that URI followed by /42.
        contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use {
            while (it.moveToNext()) {
                pictures += ContentUris.withAppendedId(images, it.getLong(0)).toString()
            }
        }
        return pictures
    }

    companion object {
        const val EXTRA_PICTURES = "EXTRA_PICTURES"
    }
}

/*
 * Loads the vehicle's documents with callApi into a DocAdapter, which reports row clicks by
 * position. The chosen document is remembered and the system image picker opens. The picked image
 * is copied into one cache file, which uploadDocument sends as multipart with Ion. A successful
 * upload reloads the list, and a 401 from either call is refreshed under its own tag so that the
 * matching call is repeated.
 */
package com.lanbetec.driver.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.google.gson.Gson
import com.koushikdutta.ion.Ion
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import com.lanbetec.driver.model.user_doc.UserDoc
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONObject
import java.io.File

/**
 * The documents of vehicle "vid": a row click picks an image and uploads it for that document.
 * With "showMainActivity", leaving the screen opens MainActivity.
 */
class UploadDocumentActivity : BaseActivity(), IRvItemClick {
    /**
     * onActivityResult uses this to recognise the picker's answer.
     */
    private val PICK_IMAGE_REQUEST_CODE = 302
    private var documents: List<UserDoc> = emptyList()
    /**
     * Set by a row click and read by uploadDocument, both on the first upload and on the repeat
     * after a token refresh.
     */
    private var selectedDoc: UserDoc? = null

    override fun getToolbarTitle(): String {
        return getString(R.string.documents)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_list)
        super.onCreate(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(this)
        getDocuments()
    }

    private fun getDocuments() {
        callApi(Request.Method.GET, "api/provider/documents?vid=" + intent.getStringExtra("vid"), null, "getDocuments") {
            documents = Gson().fromJson(it, Array<UserDoc>::class.java).toList()
            // A new adapter is set on each load, which is how the reload after an upload reaches
            // the screen.
            recyclerView.adapter = DocAdapter(this, this, documents)
        }
    }

    override fun rvItemClick(position: Int) {
        selectedDoc = documents[position]
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or an answer without a uri, uploads nothing.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && uri != null) {
            // Copying to a local file gives Ion a File to send, since the picker returns only a
            // content uri.
            contentResolver.openInputStream(uri)!!.use { input ->
                pickedFile().outputStream().use { input.copyTo(it) }
            }
            uploadDocument()
        }
    }

    /**
     * The name is fixed, so each pick overwrites the last one and a retried upload resends the
     * same image.
     */
    private fun pickedFile() = File(cacheDir, "document")

    private fun uploadDocument() {
        progressLoader.show()
        Ion.with(this)
            .load("POST", URLHelper.base + "api/provider/documents")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Authorization", authToken)
            .setMultipartParameter("vid", intent.getStringExtra("vid"))
            .setMultipartParameter("document_id", selectedDoc!!.id)
            .setMultipartFile("document", "image/*", pickedFile())
            .asString()
            .withResponse()
            .setCallback { _, result ->
                progressLoader.dismiss()
                // When there is no response, the code is null and the generic message is shown.
                when (result?.headers?.code()) {
                    200 -> getDocuments()
                    401 -> refreshAccessToken(JSONObject().put("tag", "uploadDocument"))
                    else -> displayMessage(getString(R.string.something_went_wrong))
                }
            }
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        when (tokenObj.optString("tag")) {
            "getDocuments" -> getDocuments()
            "uploadDocument" -> uploadDocument()
        }
    }

    override fun onBackPressed() {
        // With the extra set, MainActivity is opened first, and then this screen closes as usual.
        if (intent.getBooleanExtra("showMainActivity", false))
            startActivity(Intent(this, MainActivity::class.java))
        super.onBackPressed()
    }
}

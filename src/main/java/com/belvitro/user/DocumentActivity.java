/*
 * Lists the documents the server says this user must provide and lets them upload each one through
 * a dialog that takes an image from the camera or gallery, a unique code and an expiry date.
 * fetchDocuments fills the documents list that the adapter shows. Tapping a row opens
 * showDocumentDialog. Its submit button checks the inputs and calls uploadDocument, whose response
 * updates that same row and the session's uploaded flag. Picking an image goes through a
 * permission check, then an activity result that sets picUri and imagePath; the next upload reads
 * both fields and clears them. The bottom submit button leads on to the main drawer only once the
 * session flag says all documents are uploaded.
 */
package com.belvitro.user;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.ImagePickerDialog;
import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.PermissionDialog;
import com.belvitro.user.models.datamodels.Document;
import com.belvitro.user.models.responsemodels.DocumentResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import base.BaseActivity;

import okhttp3.RequestBody;

import app.adapters.DocumentAdapter;

import listeners.OnItemClickListener;
import listeners.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;

import utils.AppLogger;
import utils.ApiConfig;
import utils.AppUtils;
import utils.ImageCompressTask;
import utils.ImageFileHelper;
import utils.ImageLoader;

public class DocumentActivity extends BaseActivity {

    /**
     * REQUEST_CAMERA serves both as the permission request code and as an activity result code
     * that reopens the picker; the other two codes send onActivityResult to the gallery handler or
     * the capture handler.
     */
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_GALLERY = 4;
    private static final int REQUEST_CAPTURE_IMAGE = 5;
    /**
     * Uri of the picked gallery image, or of the file the camera app writes into. It is saved and
     * restored with the instance state so the capture result can still find the file after the
     * activity is recreated.
     */
    private Uri picUri;
    private PermissionDialog permissionDialog;
    private RecyclerView documentList;
    private DocumentAdapter documentAdapter;
    private MyFontButton submitButton;
    private ImagePickerDialog imagePickerDialog;
    private ConfirmDialog logoutDialog;
    private ArrayList<Document> documents;
    /**
     * Creates the empty image file that prepareCameraIntent hands to the camera app.
     */
    public ImageFileHelper photoFileHelper;
    /**
     * Local path of the newly picked image, replaced by the compressed file's path once
     * compression ends; empty means no new image was picked.
     */
    private String imagePath = "";
    /**
     * When true, back navigates normally; when false, back asks to log out instead.
     */
    private boolean fromDrawer;
    /**
     * The single upload dialog. The view fields below belong to it and are reassigned each time a
     * document is opened.
     */
    private Dialog documentDialog;
    private ImageView documentImage;
    private MyFontEdittextView uniqueCodeField;
    private MyFontEdittextView expireDateField;
    private TextInputLayout uniqueCodeLayout;
    /**
     * An empty value means no expiry date has been set. Otherwise it holds the UTC time
     * formatted with a literal 'Z'.
     */
    private String expiredDate;
    private MyAppTitleFontTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // These flags let the layout draw edge to edge behind the status and navigation bars.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Document));
        submitButton = findViewById(R.id.btnSubmitDocument);
        submitButton.setOnClickListener(this);
        photoFileHelper = new ImageFileHelper(this);
        // This must run before fetchDocuments, because the asynchronous response appends to the
        // list that setupRecyclerView creates.
        setupRecyclerView();
        fetchDocuments();
        if (getIntent() != null) {
            // Without the extra the value defaults to false, so back shows the logout
            // confirmation.
            fromDrawer = getIntent().getBooleanExtra("is_click_inside_drawer", false);
        }
    }

    /**
     * Posts the user id and token as a JSON body. On success the returned documents are appended
     * to the adapter's list. An empty list means nothing has to be uploaded, so the session is
     * marked as uploaded and the user goes straight to the main screen.
     */
    private void fetchDocuments() {
        AppUtils.showProgress(DocumentActivity.this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());
            Call<DocumentResponse> documentResponse = ApiClient.getClient().create(ApiService.class).getDocuments(ApiClient.toRequestBody(jsonObject));
            documentResponse.enqueue(new Callback<DocumentResponse>() {
                @Override
                public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            documents.addAll(response.body().getDocuments());
                            // The check runs after addAll, so it looks at the list as it is after
                            // the server's entries were appended.
                            if(documents.size()==0) {
                                userSession.setDocumentUploaded(1);
                                goToMainDrawerActivity();
                            } else {
                            documentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                        }
                        AppUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                    AppLogger.handleThrowable(DocumentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(DocumentActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("DOCUMENT_ACTIVITY", e);
        }
    }

    /**
     * Storage read permission only counts below Android 13 (API 33, TIRAMISU); from that version
     * on, the camera permission alone decides whether the picker opens. The request result comes
     * back through onRequestPermissionsResult to handlePermissionResult, which calls this method
     * again once access is granted.
     */
    protected void showImagePickerDialog() {
        // A request is made when camera or storage is not granted. Only with both granted does
        // the picker open directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        } else {
            // Each option dismisses the picker before starting the camera or gallery intent, and
            // each intent's result returns through onActivityResult.
            imagePickerDialog = new ImagePickerDialog(this) {
                @Override
                public void onCameraClick() {
                    imagePickerDialog.dismiss();
                    prepareCameraIntent();
                }

                @Override
                public void onGalleryClick() {
                    imagePickerDialog.dismiss();
                    openGallery();
                }
            };
            imagePickerDialog.show();
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Shown from back navigation when the screen was not opened from the drawer. Yes dismisses the
     * dialog and calls logout; no only dismisses it.
     */
    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(DocumentActivity.this, getString(R.string.text_logout), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logout();
            }
        };
        logoutDialog.show();
    }

    /**
     * Explains why camera access is needed. It returns early while another permission dialog is
     * showing, so these dialogs never stack. Retry asks for both permissions again under
     * REQUEST_CAMERA, which leads back into handlePermissionResult.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new PermissionDialog(DocumentActivity.this, getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onPositiveClick() {
                ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CAMERA);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * The adapter shares the documents list created here, so appending to it and then calling
     * notifyDataSetChanged refreshes the rows. A tap opens the upload dialog for that position,
     * and a long press does nothing.
     */
    private void setupRecyclerView() {
        documents = new ArrayList<>();
        documentList = findViewById(R.id.rcvDocumentList);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);
        documentList.addOnItemTouchListener(new RecyclerItemTouchListener(DocumentActivity.this,
                documentList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDocumentDialog(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Builds a fresh dialog for the tapped row and returns early if one is already showing, so a
     * quick double tap cannot open two. The position is kept so the upload response can update the
     * same row.
     */
    private void showDocumentDialog(final int position) {
        if (documentDialog != null && documentDialog.isShowing()) return;
        final Document document = documents.get(position);
        // A new dialog starts without an expiry date. It is filled below from the stored document,
        // or later by the date picker.
        expiredDate = "";
        // Likewise a picture picked in an earlier dialog is not uploaded for this document.
        imagePath = "";
        picUri = null;
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        documentImage = documentDialog.findViewById(R.id.ivDocumentImage);
        uniqueCodeField = documentDialog.findViewById(R.id.etDocumentNumber);
        expireDateField = documentDialog.findViewById(R.id.etExpireDate);
        uniqueCodeLayout = documentDialog.findViewById(R.id.tilDocumentNumber);
        titleView = documentDialog.findViewById(R.id.tvDocumentTitle);
        titleView.setText(document.getName());
        // Shows the picture already stored on the server, with the ellipse drawable while loading
        // or when that load fails.
        ImageLoader.with(this).load(ApiConfig.IMAGE_BASE_URL + document.getDocumentPicture()).error(R.drawable.ellipse).override(200, 200).placeholder(R.drawable.ellipse).into(documentImage);
        // The expiry field is shown only for documents that need one. The stored server date is
        // reformatted for display, and the displayed text is then parsed back, so expiredDate is
        // built from the day the user sees.
        if (document.isIsExpiredDate()) {
            expireDateField.setVisibility(View.VISIBLE);
            try {
                expireDateField.setText(DateFormats.getInstance().dateFormat.format(DateFormats.getInstance().serverDateFormat.parse(document.getExpiredDate())));
                // The offset below is 86,399,000 ms, which is 23 h 59 min 59 s. A day parsed at
                // 00:00:00 therefore becomes 23:59:59 of that same day, close to the 23:59 that
                // the date picker sets.
                Date expiryDayEnd = parseContent.dateFormat.parse(expireDateField.getText().toString());
                // move to the last second of the expiry day
                expiryDayEnd.setTime(expiryDayEnd.getTime() + 86399000);
                // The 'Z' is a literal character; the time is formatted in UTC, as the server
                // reads it.
                expiredDate = parseContent.serverDateFormat.format(expiryDayEnd);
            } catch (ParseException e) {
                // If parsing fails, expiredDate stays empty, so submit will ask for a date.
                AppLogger.handleException(TAG, e);
            }
        }
        // The code field is shown and prefilled only when the document requires a unique code.
        if (document.isIsUniqueCode()) {
            uniqueCodeLayout.setVisibility(View.VISIBLE);
            uniqueCodeField.setText(document.getUniqueCode());
        }
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: unique code, then expiry date (missing or
                // already past), then image (neither newly picked nor stored). The dialog closes
                // and the upload starts only when all three pass. For example, a stored expiry of
                // yesterday parses to a past Date, so isExpired is true and the date message shows
                // until a later date is picked.
                Date expiryDate = null;
                if (!TextUtils.isEmpty(expiredDate)) {
                    try {
                        // If parsing fails, expiryDate stays null, which isExpired treats as not
                        // expired.
                        expiryDate = parseContent.serverDateFormat.parse(expiredDate);
                    } catch (ParseException e) {
                        AppLogger.handleException(TAG, e);
                    }
                }
                if (TextUtils.isEmpty(uniqueCodeField.getText().toString().trim()) && document.isIsUniqueCode()) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), DocumentActivity.this);
                } else if ((TextUtils.isEmpty(expiredDate) && document.isIsExpiredDate()) || isExpired(expiryDate)) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                } else if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                } else {
                    documentDialog.dismiss();
                    // The arguments are read here, before the reset below, so the upload still
                    // gets the date and the untrimmed code.
                    uploadDocument(expiredDate, uniqueCodeField.getText().toString(), document.getId(), position);
                    expiredDate = "";
                }
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentDialog.dismiss();
            }
        });
        // Tapping the image starts the permission check and the picker. The chosen image reaches
        // documentImage through loadSelectedImage, but only while this dialog is still showing.
        documentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerDialog();
            }
        });
        expireDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // The dialog is widened to the full screen width and given a transparent window
        // background. Because it cannot be cancelled, only its Cancel or Submit button closes it.
        WindowManager.LayoutParams lp = documentDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(lp);
        documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    /**
     * Returns true only for a date that is set and earlier than the current time. Null stands for
     * no date; the missing-date case is checked separately by the caller.
     */
    private boolean isExpired(Date expiredDate) {
        Date currentDate = new Date();
        if (expiredDate != null && expiredDate.before(currentDate)) {
            return true;
        }
        return false;
    }

    private void showDatePicker() {
        // The calendar starts today at 23:59:00, and only its year, month and day are replaced on
        // selection, so the picked expiry falls at the end of the chosen day.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The listener does nothing. The date is read in the replacement positive button handler
        // below, which overrides the dialog's default button.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is updated only while the upload dialog exists, since expireDateField
                // belongs to it.
                if (documentDialog != null && datePickerDialog.isShowing()) {
                    calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                    calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                    expireDateField.setText(parseContent.dateFormat.format(calendar.getTime()));
                    // This server-format string is what submit parses for the past-date check and
                    // what uploadDocument sends.
                    expiredDate = parseContent.serverDateFormat.format(calendar.getTime());
                }
            }
        });
        // The int product 1000*60*60*24 is 86,400,000, well below Integer.MAX_VALUE, before it is
        // added to the long timestamp.
        long now = System.currentTimeMillis();
        // earliest selectable expiry date is tomorrow
        datePickerDialog.getDatePicker().setMinDate(now + (1000 * 60 * 60 * 24));
        datePickerDialog.show();
    }

    /**
     * Indices follow the order of the requested array: 0 is camera, 1 is storage. The picker
     * reopens only when both are granted.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            showImagePickerDialog();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (showRationale) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(REQUEST_CAMERA);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (showRationale) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(REQUEST_CAMERA);
            }
        }
    }

    /**
     * It returns early while another permission dialog is showing. The negative button ends every
     * activity in this task via finishAffinity, and the positive button only dismisses the dialog.
     */
    private void showSettingsDialog(final int requestId) {
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * The field is cleared so the isShowing guards in the other dialog methods see no dialog.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    public void onBackPressed() {
        if (fromDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitDocument) {
            // The flag is set when fetchDocuments gets an empty list or from each upload response,
            // so this button only moves on once the server reports everything uploaded.
            if (userSession.getDocumentUploaded() == 1) {
                goToMainDrawerActivity();
            } else {
                AppUtils.showToast(getResources().getString(R.string.msg_upload_all_document), this);
            }
        }
    }

    @Override
    public void onGpsStateChanged(final boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onNetworkStateChanged(final boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    /**
     * The admin approval and decline callbacks hand navigation to the base activity.
     */
    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQUEST_CAMERA result reruns the permission check through showImagePickerDialog. A
        // gallery result is handled whatever its result code, because the handler itself ignores
        // missing data. A capture is handled only on RESULT_OK, so a cancelled capture leaves
        // imagePath unchanged.
        switch (requestCode) {
            case REQUEST_CAMERA: {
                showImagePickerDialog();
                break;
            }
            case REQUEST_GALLERY: {
                handleGalleryResult(data);
                break;
            }
            case REQUEST_CAPTURE_IMAGE: {
                if (resultCode == Activity.RESULT_OK) {
                    handleCapturedImage();
                }
                break;
            }
        }
    }

    /**
     * Sends a multipart request of text parts, and adds expired_date only when a date was set.
     * Without a new image the file part is null. Otherwise the path is imagePath, the compressed
     * file, or failing that the file resolved from picUri. On success the returned fields are
     * copied into the row at position and the session flag that gates the submit button is stored.
     * Any valid response clears imagePath and picUri, so the next dialog starts without an image.
     */
    private void uploadDocument(String expiredDate, String uniqueCode, String documentId, final int position) {
        AppUtils.showProgress(DocumentActivity.this, getResources().getString(R.string.msg_waiting_for_upload_document), false, null);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("document_id", ApiClient.toTextBody(documentId));
        params.put("token", ApiClient.toTextBody(userSession.getToken()));
        params.put("user_id", ApiClient.toTextBody(userSession.getUserId()));
        params.put("unique_code", ApiClient.toTextBody(uniqueCode));
        if (!TextUtils.isEmpty(expiredDate)) {
            params.put("expired_date", ApiClient.toTextBody(expiredDate));
        }
        Call<Document> result;
        if (TextUtils.isEmpty(imagePath) && picUri == null) {
            result = ApiClient.getClient().create(ApiService.class).uploadDocument(null, params);
        } else {
            String path = TextUtils.isEmpty(imagePath) ? ImageFileHelper.getFileFromUri(this, getContentResolver(), picUri).getPath() : imagePath;
            result = ApiClient.getClient().create(ApiService.class).uploadDocument(ApiClient.makeMultipartPart(this, path, "pictureData"), params);
        }
        result.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                if (parseContent.isValidResponse(response)) {
                    imagePath = "";
                    picUri = null;
                    if (response.body().isSuccess()) {
                        Document myDocument = documents.get(position);
                        myDocument.setDocumentPicture(response.body().getDocumentPicture());
                        myDocument.setExpiredDate(response.body().getExpiredDate());
                        myDocument.setUniqueCode(response.body().getUniqueCode());
                        myDocument.setIsUploaded(response.body().getIsUploaded());
                        documentAdapter.notifyDataSetChanged();
                        userSession.setDocumentUploaded(response.body().getIsDocumentUploaded());
                        AppUtils.hideProgress();
                    } else {
                        AppUtils.hideProgress();
                        AppUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                AppLogger.handleThrowable(DocumentActivity.class.getSimpleName(), t);
                AppUtils.showNetworkError(DocumentActivity.this);
            }
        });
    }

    private void handleCapturedImage() {
        // picUri is the target that prepareCameraIntent set, or the one restored after recreation.
        // The resolved file path must be stored before loadSelectedImage reads it.
        imagePath = ImageFileHelper.getFileFromUri(this, getContentResolver(), picUri).getPath();
        loadSelectedImage(picUri);
    }

    private void handleGalleryResult(Intent data) {
        // A null Intent, as when the user backs out of the gallery, leaves the current image
        // selection unchanged.
        if (data != null) {
            picUri = data.getData();
            imagePath = ImageFileHelper.getFileFromUri(this, getContentResolver(), picUri).getPath();
            loadSelectedImage(picUri);
        }
    }


    /**
     * Compresses the file at imagePath in the background, so imagePath must be set before this is
     * called. The result is applied only if the upload dialog is still showing: imagePath then
     * points at the compressed file and the preview shows the picked Uri. If the dialog has
     * closed, the result is dropped.
     */
    private void loadSelectedImage(final Uri uri) {
        new ImageCompressTask(this).setOnCompressListener(new ImageCompressTask.OnCompressListener() {
            @Override
            public void onCompressed(String compressResult) {
                if (documentDialog != null && documentDialog.isShowing()) {
                    imagePath = compressResult;
                    ImageLoader.with(DocumentActivity.this).load(uri).error(R.drawable.ellipse).override(200, 200).into(documentImage);
                }
            }
        }).execute(imagePath);
    }


    private void prepareCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this, getPackageName(), photoFileHelper.createImageFile());
            pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(photoFileHelper.createImageFile());
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(pictureIntent, REQUEST_CAPTURE_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target Uri so a capture result arriving after recreation can still be
        // resolved.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {/*allow or deny camera and storage permission*/
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which comes from an interrupted request, is ignored, and only
        // REQUEST_CAMERA is handled.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    handlePermissionResult(grantResults);
                    break;
                }
            }
        }
    }
}

/*
 * Edits one medical record, the entryMRItem inherited from the base class. It binds the form
 * views, fills them from the record in drawMRItem, and copies them back in saveEntryMRItem before
 * the base class saves it. Pickers, text watchers, image uploads and result screens call showSave,
 * which reveals the storage button and hides share. saveFlag suppresses this while the form is
 * filled by code, and a visible storage button later makes back ask to save. The showing area is a
 * ModelLinearLayout of text and image children backed by showingItems, and createShowContent
 * serializes it. One AsyncNetWorkTask field serves share, disease and patient lookups, and each
 * new request stops the previous one.
 */
package com.evrovan.medicalrecord.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.BaseAdapter;
import com.evrovan.medicalrecord.adapter.DiseaseSuggAdapter;
import com.evrovan.medicalrecord.adapter.ImageRationAdapter;
import com.evrovan.medicalrecord.adapter.PatientSuggAdapter;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.DeleteDialog;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.imageuploader.EntryItemShowing;
import com.evrovan.medicalrecord.message.EntryMRItemDataChangedEvent;
import com.evrovan.medicalrecord.message.MRShowingTextChangeEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.model.InputHerb;
import com.evrovan.medicalrecord.model.MRShowingItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.InterceptListView;
import com.evrovan.medicalrecord.widgets.ModelLinearLayout;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.ImagePickerActivity;
import com.evrovan.medicinelib.dialog.DateTimePicker;
import com.evrovan.medicinelib.dialog.OptionsPicker;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.widgets.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as its own dialog, share and network callback, so the codes below are how each callback
 * tells its sources apart.
 */
public class MRItemActivity extends AbstractMRItemActivity implements DialogCallback,ShareCallback,AsyncNetWorkTask.Callback {
    /**
     * One code space serves request codes, dialog callback codes and network task codes.
     */
    private static final int CODE_FOLDER=0;
    /**
     * Request code for showing-area images, passed to the picker and browser as the request_code
     * extra; onImageUpload and onImageDelete branch on it.
     */
    private static final int CODE_SHOWING=1;
    /**
     * Request code for prescription images, used the same way as CODE_SHOWING but for the record's
     * prescription image list.
     */
    private static final int CODE_PRESCRIPTION=2;
    private static final int CODE_EDIT_PRESCRIPTION=3;
    private static final int CODE_PRESCRIPTION_TEXT=4;
    private static final int CODE_DISEASE=5;
    private static final int CODE_PATIENT=6;
    /**
     * Code for the share request; onSuccess has no branch for it, so the response body is not
     * read.
     */
    private static final int CODE_SHARE=7;
    private static final int CODE_DELETE=8;
    private static final int CODE_SAVE=9;

    /**
     * The layout is set before initContent so the view lookups in this class find the views of
     * activity_mr_item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mr_item);
        initContent();

    }

    /**
     * Closes every picker and dialog created in init, and marks the shared network task as stopped
     * if one exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateTimePicker.dismiss();
        mrFirstPicker.dismiss();
        genderPicker.dismiss();
        shareDialog.dismiss();
        saveDialog.dismiss();
        deleteDialog.dismiss();
        if(task!=null){
            task.setStopped(true);
        }
    }

    /**
     * View fields bound in init from activity_mr_item; they stay null until init runs.
     */
    private View back;
    private TextView title;
    private ImageView share;
    private ScrollView mrContainer;
    private TextView mrFolder;
    private View mrFolderContainer;
    private TextView mrDate;
    private View mrDateContainer;
    private TextView mrFirst;
    private View mrFirstContainer;
    private LinearLayout patientContainer;
    private AutoCompleteTextView patientName;
    private TextView patientGender;
    private EditText patientAge;
    private AutoCompleteTextView disease;
    private View showingPhoto;
    private View showingCamera;
    private EditText judge;
    private TextView prescription;
    private View prescriptionImg;
    private FlowLayout prescriptionContainer;
    private View prescriptionPhoto;
    private View prescriptionCamera;
    private View prescriptionIdentify;
    private InterceptListView prescriptionPic;
    private View prescriptionTemplate;
    private View mDelete;
    private View mStorage;
    /**
     * Binds views, builds the pickers and dialogs, wires every listener, then sets up the showing
     * area. saveFlag is false for the whole body so that setMrDate and the other setters fired
     * during setup do not call showSave and show the storage button on an untouched record.
     */
    @Override
    protected void init() {
        saveFlag=false;
        back= findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        share=(ImageView)findViewById(R.id.share);
        mrContainer=(ScrollView)findViewById(R.id.mr_container);
        mrFolder=(TextView)findViewById(R.id.mr_folder);
        mrFolderContainer= findViewById(R.id.mr_folder_container);
        mrDate=(TextView)findViewById(R.id.mr_date);
        mrDateContainer= findViewById(R.id.mr_date_container);
        mrFirst=(TextView)findViewById(R.id.mr_first);
        mrFirstContainer= findViewById(R.id.mr_first_container);
        patientContainer=(LinearLayout)findViewById(R.id.patient_container);
        patientName=(AutoCompleteTextView)findViewById(R.id.patient_name);
        patientGender=(TextView)findViewById(R.id.patient_gender);
        patientAge=(EditText)findViewById(R.id.patient_age);
        disease=(AutoCompleteTextView)findViewById(R.id.disease);
        showingPhoto= findViewById(R.id.showing_photo);
        showingCamera=findViewById(R.id.showing_camera);
        judge=(EditText)findViewById(R.id.judge);
        prescriptionImg= findViewById(R.id.prescription_img);
        prescriptionPhoto= findViewById(R.id.prescription_photo);
        prescriptionCamera= findViewById(R.id.prescription_camera);
        prescriptionTemplate=findViewById(R.id.prescription_template);
        prescription=(TextView)findViewById(R.id.prescription);
        prescriptionContainer=(FlowLayout)findViewById(R.id.prescription_container);
        prescriptionIdentify= findViewById(R.id.prescription_identify);
        prescriptionPic=(InterceptListView)findViewById(R.id.prescription_pic);

        // Shared by patientAge and judge, so any keystroke in either field marks the record as
        // changed.
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showSave();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mStorage=findViewById(R.id.storage);
        mStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a loaded record; saveEntryMRItem itself also skips a record without
                // a bag id.
                if(entryMRItem!=null){
                    saveEntryMRItem(entryMRItem);
                    MobClickAgentUtil.onEvent(MRItemActivity.this, "item_storage");
                }
            }
        });
        // Confirming this dialog comes back through dialogCallback with CODE_DELETE.
        deleteDialog=new DeleteDialog(this,this,CODE_DELETE, R.layout.mr_delete_dialog);

        mDelete=findViewById(R.id.delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.show();
            }
        });
        shareDialog=new ShareDialog(this,this);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a record with an id, so a record that was never saved cannot be
                // shared; showSave also hides this button after any edit.
                if(entryMRItem!=null&&entryMRItem.getId()!=null){
                    // Starting the share request stops whatever disease or patient query is
                    // running in the shared task field.
                    if(task!=null){
                        task.setStopped(true);
                    }
                    task=new AsyncNetWorkTask(MRItemActivity.this, AppUtil.getTcmUrl("ya_consilia_share","&id="+entryMRItem.getId()),false,0,CODE_SHARE);
                    task.execute();
                    // The dialog is filled and shown at once, without waiting for the share
                    // request to answer.
                    shareDialog.setUrl(AppUtil.getHtmlUrl("/zhongyibang/yian/share","&id="+entryMRItem.getId()));
                    shareDialog.setImg("http://images.example/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg");
                    shareDialog.setTitle("分享医案");
                    shareDialog.setContent(getShareContent());
                    shareDialog.show();
                    MobClickAgentUtil.onEvent(MRItemActivity.this, "item_share");

                }
            }
        });
        imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Picking a day goes through setMrDate, which updates both the label and the record's
        // judge time.
        dateTimePicker=new DateTimePicker(this, TimePopupWindow.Type.YEAR_MONTH_DAY, new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date picked) {
                setMrDate(picked);
            }
        });
        dateTimePicker.setOutsideTouchable(false);
        decorateTimePopupWindow(dateTimePicker);
        // Options come from the static subsequentOptions list, and the chosen Option goes to
        // setSubsequent.
        mrFirstPicker=new OptionsPicker(this, "请选择", subsequentOptions, new OptionsPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(OptionsPicker.Option option) {
                setSubsequent(option);
            }
        });
        mrFirstPicker.setOutsideTouchable(false);
        decorateOptionsPopupWindow(mrFirstPicker);
        genderPicker=new OptionsPicker(this, "性别", genderOptions, new OptionsPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(OptionsPicker.Option option) {
                setGender(option);
            }
        });
        genderPicker.setOutsideTouchable(false);
        decorateOptionsPopupWindow(genderPicker);
        initDiseaseSugg();
        initPatientSugg();
        // The save prompt reuses DeleteDialog with its own layout; its confirm arrives at
        // dialogCallback as CODE_SAVE.
        saveDialog=new DeleteDialog(this,this,CODE_SAVE, R.layout.mr_save_dialog);
        // Any dismissal of the save prompt finishes the activity, so once the prompt closes the
        // screen is left.
        saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible storage button means there are edits since the last load or save, so
                // back asks first; otherwise it closes straight away.
                if(mStorage.isShown()){
                    saveDialog.show();
                }
                else{
                    finish();
                }
                HashMap<String,String> map=new HashMap<>();
                map.put("page","MRItemActivity");
                MobClickAgentUtil.onEvent(MRItemActivity.this, "back", map);
            }
        });
        // Scrolling while a finger is down closes both suggestion drop-downs so they do not float
        // over moved content; errors from dismissing are printed and ignored.
        mrContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(touchFlag){
                    try{
                        patientName.dismissDropDown();
                        disease.dismissDropDown();
                    }
                    catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tracks whether a finger is on the scroll view: DOWN and MOVE set touchFlag, UP and
        // CANCEL clear it. Returning false leaves the touch to the ScrollView.
        mrContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action=event.getAction();
                if(action==MotionEvent.ACTION_DOWN){
                    touchFlag=true;
                }
                else if(action==MotionEvent.ACTION_UP){
                    touchFlag=false;
                }
                else if(action==MotionEvent.ACTION_MOVE){
                    touchFlag=true;
                }
                else if(action==MotionEvent.ACTION_CANCEL){
                    touchFlag=false;
                }
                return false;
            }
        });
        mrFolderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_mrfolder");
                if(entryMRItem!=null){
                    Intent intent=new Intent(MRItemActivity.this,MRSPendingSelectActivity.class);
                    intent.putExtra("bagId",entryMRItem.getBagId());
                    startActivityForResult(intent,CODE_FOLDER);
                }
            }
        });
        mrDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_date");
                if(entryMRItem!=null){
                    // Opens at the record's stored judge time and hides the keyboard so it does
                    // not cover the picker.
                    dateTimePicker.showAtLocation(view, Gravity.BOTTOM,0,0,new Date(entryMRItem.getJudgeTime()));
                    hideSoftInput();
                }
            }
        });
        mrFirstContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_first");
                if(entryMRItem!=null){
                    // The picker preselects by value string, so a subSequent of 1 becomes "1" and
                    // selects 复诊 (follow-up).
                    mrFirstPicker.showAtLocation(view,Gravity.BOTTOM,0,0,String.valueOf(entryMRItem.getSubSequent()));
                    hideSoftInput();
                }
            }
        });
        patientGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_age");
                if(entryMRItem!=null){
                    // The same lookup by value: sex 0 preselects 女 and sex 1 preselects 男.
                    genderPicker.showAtLocation(view,Gravity.BOTTOM,0,0,String.valueOf(entryMRItem.getSex()));
                    hideSoftInput();
                }
            }
        });
        patientAge.addTextChangedListener(textWatcher);
        judge.addTextChangedListener(textWatcher);
        showingPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_show_photo");
                if(entryMRItem!=null){
                    // The limit counts image items in showingItems, so at 9 images both showing
                    // buttons refuse to add more.
                    if(showingImageCount()>=9){
                        Toast.makeText(MRItemActivity.this,"最多只能添加9张图片",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        hideSoftInput();
                        // Both showing buttons call getImage with CODE_SHOWING and differ only in
                        // srcType, 0 here and 1 for showingCamera.
                        getImage(0,CODE_SHOWING);
                    }
                }
            }
        });
        showingCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_show_camera");
                if(entryMRItem!=null){
                    if(showingImageCount()>=9){
                        Toast.makeText(MRItemActivity.this,"最多只能添加9张图片",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        hideSoftInput();
                        getImage(1,CODE_SHOWING);
                    }
                }
            }
        });
        prescriptionPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_photo");
                // Prescription images have no count limit; the upload comes back through
                // onImageUpload with CODE_PRESCRIPTION.
                getImage(0,CODE_PRESCRIPTION);
            }
        });
        prescriptionCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_camera");
                getImage(1,CODE_PRESCRIPTION);
            }
        });
        // The placeholder text and the herb chips open the same herb editor.
        prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_herb");
                if(entryMRItem!=null){
                    editPrescription();
                }

            }
        });
        prescriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_herb");
                if(entryMRItem!=null){
                    editPrescription();
                }
            }
        });
        prescriptionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showHerbs selects prescriptionImg only while the record has herbs, so taps do
                // nothing on an empty prescription.
                if(view.isSelected()){
                    MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_identify");
                    if(entryMRItem!=null){
                        Intent intent=new Intent(MRItemActivity.this,ShiFangFormActivity.class);
                        // The herbs are serialized with AppUtil.toJson here, not with the
                        // herbsToJson that editPrescription uses.
                        intent.putExtra("prescriptionData",AppUtil.toJson(entryMRItem.getHerbs()));
                        startActivity(intent);
                    }
                }

            }
        });
        prescriptionIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_identify");
                if(entryMRItem!=null){
                    Intent intent=new Intent(MRItemActivity.this,ShiFangFormActivity.class);
                    intent.putExtra("prescriptionData",AppUtil.toJson(entryMRItem.getHerbs()));
                    startActivity(intent);
                }
            }
        });
        prescriptionTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_tpl");
                Intent intent=new Intent(MRItemActivity.this,MedicalTemplateActivity.class);
                // The chosen template comes back as CODE_PRESCRIPTION_TEXT and replaces the herbs
                // the same way as the editor's result.
                startActivityForResult(intent,CODE_PRESCRIPTION_TEXT);
            }
        });
        // Opens the image browser over the record's prescription image list at the tapped row.
        prescriptionPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_prescription_img_list");
                if(entryMRItem!=null){
                    showBigImage(entryMRItem.getPrescriptionImgs(),position,CODE_PRESCRIPTION);
                }
            }
        });
        // from 0 marks a new record: delete stays hidden, the date defaults to now while saveFlag
        // is still false, and the prescription adapter is bound at once. Otherwise delete and
        // share are shown.
        if(from==0){
            // A new record's title reads 未添加病名 (no disease name added) until a disease suggestion
            // is chosen or the record is drawn.
            title.setText("未添加病名");
            mDelete.setVisibility(View.GONE);
            setMrDate(new Date());
            setShowingPics();
            setPrescriptionPic();
        }
        else{
            mDelete.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
        }
        // The showing area is set up after the branch, with an empty showingItems list that the
        // adapter draws from.
        showingContainer=(ModelLinearLayout)findViewById(R.id.showing_container);
        showingItems=new ArrayList<>();
        baseAdapter=new BaseAdapter(showingItems);
        showingContainer.setAdapter(baseAdapter);
        showingContainer.setOnItemClickListener(new ModelLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Maps the tapped view to its position among image children. Example: for children
                // text, image A, text, image B, tapping B gives currentIndex 1 and urls [A, B].
                // Image children with a null url add nothing to urls.
                ArrayList<String> urls=new ArrayList<>();
                int currentIndex=0;
                int len=showingContainer.getChildCount();
                int index=0;
                for(int i=0;i<len;i++){
                    View v=showingContainer.getChildAt(i);
                    if(v instanceof NetWorkImageView){
                        if(view==v){
                            currentIndex=index;
                        }
                        if(((NetWorkImageView) v).getUrl()!=null){
                            urls.add(((NetWorkImageView) v).getUrl());
                        }
                        index++;
                    }
                }
                showBigImage(urls,currentIndex,CODE_SHOWING);
            }
        });
        saveFlag=true;
    }

    /**
     * An UPDATE event switches the screen to its saved state: a new record (from 0) becomes from
     * 1, share and delete appear, and the storage button hides. Any other event type, or a null
     * event, closes the screen.
     */
    @Override
    protected void onPostEntryMRItemDataChanged(EntryMRItemDataChangedEvent event) {
        hideSoftInput();
        if(event!=null&&event.getEventType()==EntryMRItemDataChangedEvent.UPDATE){
            if(from==0){
                from=1;
            }
            share.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.VISIBLE);
            mStorage.setVisibility(View.GONE);
        }
        else{
            finish();
        }

    }
    /**
     * Any call to finish, including the one from the save prompt's dismissal, first hides the
     * keyboard.
     */
    @Override
    public void finish() {
        hideSoftInput();
        super.finish();
    }

    /**
     * Fills every field from entry with saveFlag off, so the watchers and setters fired here do
     * not mark the record as changed. The title shows the disease name. An age below 0 leaves the
     * age field as it is, and if getOption returns null, setGender stores sex -1.
     */
    @Override
    protected void drawMRItem(EntryMRItem entry) {
        saveFlag=false;
        title.setText(entry.getDisease());
        mrFolder.setText(entry.getBagName());
        setMrDate(new Date(entry.getJudgeTime()));
        setSubsequent(mrFirstPicker.getOption(String.valueOf(entry.getSubSequent())));
        patientName.setText(entry.getName());
        setGender(genderPicker.getOption(String.valueOf(entry.getSex())));
        setAge(entry.getAge());
        disease.setText(entry.getDisease());
        setShowingContainer();
        judge.setText(entry.getJudge());
        showHerbs();
        setPrescriptionPic();
        saveFlag=true;
    }

    /**
     * Copies the record's showing items into the adapter's list; a record without such a list
     * leaves the area unchanged.
     */
    private void setShowingContainer(){
        if(entryMRItem==null||entryMRItem.getShowingItems()==null){
            return;
        }
        showingItems.clear();
        showingItems.addAll(entryMRItem.getShowingItems());
        baseAdapter.notifyDataSetChanged();
    }
    /**
     * Results count only with RESULT_OK and data; anything else is ignored. CODE_FOLDER reads an
     * EntryMRSItem under selectmrsitem and moves the record into that folder by bag id and name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==CODE_FOLDER){
            if(resultCode==RESULT_OK&&data!=null){
                EntryMRSItem selectMRItem=(EntryMRSItem)data.getSerializableExtra("selectmrsitem");
                if(selectMRItem!=null&&entryMRItem!=null){
                    mrFolder.setText(selectMRItem.getName());
                    entryMRItem.setBagId(selectMRItem.getBagId());
                    entryMRItem.setBagName(selectMRItem.getName());
                    showSave();
                }
            }
        }
        else if(requestCode==CODE_EDIT_PRESCRIPTION){
            if(resultCode==RESULT_OK&&data!=null){
                String json=data.getStringExtra("herbs");
                if(json!=null&&entryMRItem!=null){
                    // Herbs are replaced in place with clear and addAll, so the record keeps the
                    // same list object.
                    ArrayList<InputHerb> herbs=EntryMRItem.jsonToHerbs(json);
                    entryMRItem.getHerbs().clear();
                    entryMRItem.getHerbs().addAll(herbs);
                    showHerbs();
                    showSave();
                }
            }
        }
        else if(requestCode==CODE_PRESCRIPTION_TEXT){
            if(resultCode==RESULT_OK&&data!=null){
                String json=data.getStringExtra("herbs");
                if(json!=null&&entryMRItem!=null){
                    ArrayList<InputHerb> herbs=EntryMRItem.jsonToHerbs(json);
                    entryMRItem.getHerbs().clear();
                    entryMRItem.getHerbs().addAll(herbs);
                    showHerbs();
                    showSave();
                }
            }
        }
    }

    /**
     * update maps an image's current content to a new value. Each showing image item and each
     * prescription image whose content is a key takes the mapped value, and each adapter is
     * refreshed only if something in it matched. Example: update {a: b} turns a showing image a
     * into b.
     */
    @Override
    protected void onImageUpdate(HashMap<String, String> update) {
        if(entryMRItem!=null){
            if(showingItems.size()>0){
                boolean isUpdate=false;
                int len=showingItems.size();
                for(int i=0;i<len;i++){
                    MRShowingItem mrShowingItem=showingItems.get(i);
                    if(mrShowingItem.getType()==MRShowingItem.IMG_TYPE&&update.containsKey(mrShowingItem.getContent())){
                        mrShowingItem.setContent(update.get(mrShowingItem.getContent()));
                        isUpdate=true;
                    }
                }
                if(isUpdate){
                    baseAdapter.notifyDataSetChanged();
                }
            }
            ArrayList<String> prescrptionImages=entryMRItem.getPrescriptionImgs();
            if(prescrptionImages!=null&&prescrptionImages.size()>0){
                boolean isUpdate=false;
                int len=prescrptionImages.size();
                for (int i=0;i<len;i++){
                    String url=prescrptionImages.get(i);
                    if(update.containsKey(url)){
                        prescrptionImages.set(i,update.get(url));
                        isUpdate=true;
                    }
                }
                if(isUpdate){
                    prescriptionImageAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Only the first uploaded image is used. For CODE_SHOWING the list is rebuilt from the live
     * children so typed text is kept, and the image goes at the focused text's cursor or at the
     * end. An empty image list or no record returns before showSave.
     */
    @Override
    protected void onImageUpload(ArrayList<String> images, int requestCode) {
        if(requestCode==CODE_SHOWING){
            if(entryMRItem==null||images.size()==0){
                return;
            }
            boolean isFocused=false;
            // showingItems is rebuilt from scratch here; text boxes that are empty and not focused
            // are dropped.
            showingItems.clear();
            int len=showingContainer.getChildCount();
            for(int i=0;i<len;i++){
                View view=showingContainer.getChildAt(i);
                if(view instanceof EditText){
                    EditText edit=(EditText)view;
                    String text=edit.getText().toString();
                    if(edit.isFocused()){
                        isFocused=true;
                        // A focused but empty text box is replaced by the image.
                        if("".equals(text)){
                            showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE,images.get(0)));
                        }
                        else{
                            // Insert the new image at the cursor position of the focused text
                            int pos=edit.getSelectionStart();
                            // Example: text abcdef with the cursor at 2 gives ab, image, cdef; a
                            // cursor at 0 gives image, abcdef with no empty text before it. A
                            // cursor at the end falls to the else branch: text, then image.
                            if(text.length()>pos){
                                if( pos > 0 ) {
                                    showingItems.add(new MRShowingItem(MRShowingItem.TEXT_TYPE, text.substring(0, pos)));
                                }
                                showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE, images.get(0)));
                                showingItems.add(new MRShowingItem(MRShowingItem.TEXT_TYPE, text.substring(pos, text.length())));
                            }
                            else{
                                showingItems.add(new MRShowingItem(MRShowingItem.TEXT_TYPE, text));
                                showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE, images.get(0)));
                            }
                        }
                    }
                    else {
                        if(!"".equals(text)){
                            showingItems.add(new MRShowingItem(MRShowingItem.TEXT_TYPE, text));
                        }
                    }

                }
                else if(view instanceof NetWorkImageView){
                    NetWorkImageView netWorkImageView=(NetWorkImageView)view;
                    String url=netWorkImageView.getUrl();
                    if(url!=null){
                        showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE,url));
                    }

                }
            }
            // With no focused text box the image goes after all existing items.
            if(!isFocused){
                showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE,images.get(0)));
            }
            baseAdapter.notifyDataSetChanged();
        }
        else if(requestCode==CODE_PRESCRIPTION){
            if(entryMRItem==null){
                return;
            }
            // The adapter was built over this list in setPrescriptionPic, which must have run
            // before this point.
            entryMRItem.getPrescriptionImgs().add(images.get(0));
            prescriptionImageAdapter.notifyDataSetChanged();
            prescriptionPic.setVisibility(View.VISIBLE);
        }
        showSave();
    }

    /**
     * Mirrors onImageUpload. For CODE_SHOWING the list is rebuilt from the live children minus
     * every image whose url equals image, and text boxes left next to each other are merged. For
     * CODE_PRESCRIPTION the first equal entry is removed from the record's list.
     */
    @Override
    protected void onImageDelete(String image, int requestCode) {
        if(requestCode==CODE_SHOWING) {
            if (entryMRItem == null) {
                return;
            }
            showingItems.clear();
            int len = showingContainer.getChildCount();
            for (int i = 0; i < len; i++) {
                View view = showingContainer.getChildAt(i);
                if (view instanceof NetWorkImageView) {
                    NetWorkImageView netWorkImageView = (NetWorkImageView) view;
                    if(!image.equals(netWorkImageView.getUrl())){
                        showingItems.add(new MRShowingItem(MRShowingItem.IMG_TYPE,netWorkImageView.getUrl()));
                    }
                } else if (view instanceof EditText) {
                    EditText edit=(EditText)view;
                    String text=edit.getText().toString();
                    if(!"".equals(text)){
                        // Merge adjacent text blocks left after removing the image
                        if(showingItems.size()>0&&showingItems.get(showingItems.size()-1).getType()==MRShowingItem.TEXT_TYPE){
                            // Example: text a, image X, text b with X deleted gives one text item
                            // a, a newline, then b.
                            showingItems.get(showingItems.size()-1).setContent(showingItems.get(showingItems.size()-1).getContent()+"\n"+text);
                        }
                        else{
                            showingItems.add(new MRShowingItem(MRShowingItem.TEXT_TYPE,text));
                        }
                    }
                }
            }
            baseAdapter.notifyDataSetChanged();
        }
        else if(requestCode==CODE_PRESCRIPTION){
            if(entryMRItem==null){
                return;
            }
            entryMRItem.getPrescriptionImgs().remove(image);
            prescriptionImageAdapter.notifyDataSetChanged();
            // The prescription image list is hidden once it holds no images.
            if(entryMRItem.getPrescriptionImgs()==null||entryMRItem.getPrescriptionImgs().size()==0){
                prescriptionPic.setVisibility(View.GONE);
            }
        }
        showSave();
    }

    /**
     * Marks the record as edited by showing the storage button and hiding share; it does nothing
     * while saveFlag is false during fills by code.
     */
    private void showSave(){
        if(saveFlag){
            mStorage.setVisibility(View.VISIBLE);
            share.setVisibility(View.GONE);
        }

    }
    /**
     * Shows the date as year 年, month 月, day 日 and the full weekday name in the default locale,
     * and stores its milliseconds as the judge time.
     */
    private void setMrDate(Date date){
        if(entryMRItem!=null){
            String dateStr=new SimpleDateFormat("yyyy年MM月dd日 EEEE").format(date);
            mrDate.setText(dateStr);
            entryMRItem.setJudgeTime(date.getTime());
            showSave();
        }

    }
    /**
     * Static option lists shared by all instances: 初诊 (first visit) is 0 and 复诊 (follow-up) is 1;
     * 男 is 1 and 女 is 0. These values are what the record stores and what the pickers look up.
     */
    private static ArrayList<OptionsPicker.Option> subsequentOptions=new ArrayList<>();
    private static ArrayList<OptionsPicker.Option> genderOptions=new ArrayList<>();
    static {
        subsequentOptions.add(new OptionsPicker.Option("初诊","0"));
        subsequentOptions.add(new OptionsPicker.Option("复诊","1"));
        genderOptions.add(new OptionsPicker.Option("男","1"));
        genderOptions.add(new OptionsPicker.Option("女","0"));
    }
    /**
     * Expects a non-null option with a numeric value, which is stored as subSequent.
     */
    private void setSubsequent(OptionsPicker.Option option){
        if(entryMRItem!=null){
            mrFirst.setText(option.name);
            entryMRItem.setSubSequent(Integer.parseInt(option.value));
            showSave();
        }
    }

    /**
     * A null option stores -1 for unknown without touching the label or calling showSave;
     * otherwise the label and sex follow the option, so 女 stores 0.
     */
    private void setGender(OptionsPicker.Option option){
        if(entryMRItem!=null){
            if(option==null){
                entryMRItem.setSex(-1);
            }
            else{
                patientGender.setText(option.name);
                entryMRItem.setSex(Integer.parseInt(option.value));
                showSave();
            }
        }
    }
    /**
     * Negative ages, such as the -1 used for unknown, leave both the field and the record alone.
     */
    private void setAge(int age){
        if(entryMRItem!=null){
            if(age>=0){
                patientAge.setText(""+age);
                entryMRItem.setAge(age);
                showSave();
            }
        }
    }
    /**
     * The images the showing area holds now. The record's own image list is only read from the
     * saved content, so it does not count the images added or deleted since.
     */
    private int showingImageCount(){
        int count=0;
        for(MRShowingItem item:showingItems){
            if(item.getType()==MRShowingItem.IMG_TYPE){
                count++;
            }
        }
        return count;
    }
    private void setShowingPics(){
        if(entryMRItem==null){
            return;
        }
    }
    /**
     * Builds a fresh adapter over the record's prescription image list; onImageUpload and
     * onImageDelete change that list and then only notify this adapter. The list is shown when it
     * holds images, but it is not hidden here when empty.
     */
    private void setPrescriptionPic(){
        if(entryMRItem!=null){
            prescriptionImageAdapter=new ImageRationAdapter(this, entryMRItem.getPrescriptionImgs());
            prescriptionPic.setAdapter(prescriptionImageAdapter);
            if(entryMRItem.getPrescriptionImgs().size()>0){
                prescriptionPic.setVisibility(View.VISIBLE);
            }
        }

    }
    private InputMethodManager imm;
    /**
     * Hides the keyboard for the whole window; before init sets imm this does nothing.
     */
    private void hideSoftInput(){
        if(imm!=null){
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Opens ImagePickerActivity with the request code, the source type and the upload URL. It is
     * started without a request code, so nothing comes back through onActivityResult.
     */
    private void getImage(int srcType,int requestCode){
        Intent intent=new Intent(this, ImagePickerActivity.class);
        intent.putExtra("request_code",requestCode);
        intent.putExtra("type_src",srcType);
        intent.putExtra("upload_url",AppUtil.getTcmUrl("yun_file_upload","&content_type=binary&binary_type=MsgPic&file_suffix=jpg"));
        startActivity(intent);
    }
    /**
     * Opens ImageBrowserActivity at currentindex, passing the record's uid and id along with the
     * request code.
     */
    private void showBigImage(ArrayList<String> bigImgs,int currentindex,int requestCode){
        if(entryMRItem!=null){
            Intent intent =new Intent(this, ImageBrowserActivity.class);
            intent.putStringArrayListExtra("image_urls",bigImgs);
            intent.putExtra("uid",entryMRItem.getUid());
            intent.putExtra("id",entryMRItem.getId());
            intent.putExtra("request_code",requestCode);
            intent.putExtra("current_index",currentindex);
            startActivity(intent);
        }
    }
    /**
     * Opens the herb editor and passes the current herbs as JSON only when there are any; the
     * edited list comes back as CODE_EDIT_PRESCRIPTION.
     */
    private void editPrescription(){
        if(entryMRItem!=null){
            Intent intent=new Intent(MRItemActivity.this,InputHerbActivity.class);
            if(entryMRItem.getHerbs().size()>0){
                intent.putExtra("inputherbs",EntryMRItem.herbsToJson(entryMRItem.getHerbs()));
            }
            startActivityForResult(intent,CODE_EDIT_PRESCRIPTION);
        }
    }
    /**
     * With no herbs, the placeholder text shows and prescriptionImg is unselected, which turns off
     * its identify tap. Otherwise the chips are rebuilt from empty, one per herb reading name,
     * weight and 克; a herb H of weight 10 shows H 10克.
     */
    private void showHerbs(){
        if(entryMRItem!=null){
            if(entryMRItem.getHerbs().size()==0){
                prescriptionImg.setSelected(false);
                prescriptionContainer.setVisibility(View.GONE);
                prescription.setVisibility(View.VISIBLE);
            }
            else{
                prescriptionImg.setSelected(true);
                prescriptionContainer.removeAllViews();
                for(InputHerb inputHerb:entryMRItem.getHerbs()){
                    TextView textView= (TextView) LayoutInflater.from(this).inflate(R.layout.herb,prescriptionContainer,false);
                    textView.setText(inputHerb.getHerbName()+" "+inputHerb.getHerbWeight()+"克");
                    prescriptionContainer.addView(textView);
                }
                prescriptionContainer.setVisibility(View.VISIBLE);
                prescription.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each change marks the record as changed. Empty text clears the suggestions; other text stops
     * the shared task and queries with that text. onSuccess fills the adapter only if the reply's
     * querystring still matches the field.
     */
    private void initDiseaseSugg(){
        diseaseAdapter=new DiseaseSuggAdapter(this, R.layout.disease_sugg);
        disease.setAdapter(diseaseAdapter);
        disease.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showSave();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text=editable.toString();
                if(text.length()==0){
                    diseaseAdapter.clear();
                }
                else{
                    if(task!=null){
                        task.setStopped(true);
                    }
                    task=new AsyncNetWorkTask(MRItemActivity.this,AppUtil.getSuggUrl("zyb_disease_to_office",text),false,0,CODE_DISEASE);
                    task.execute();
                }
            }
        });
        // Choosing a disease suggestion also sets the title to that name.
        disease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position<diseaseAdapter.getCount()){
                    String item=diseaseAdapter.getItem(position);
                    title.setText(item);
                }
            }
        });
    };
    /**
     * Patient suggestions work like the disease ones and use the same task field, so typing in one
     * field stops the other field's query.
     */
    private void initPatientSugg(){
        patientSuggAdapter=new PatientSuggAdapter(this, R.layout.patient_sugg);
        patientName.setAdapter(patientSuggAdapter);
        patientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showSave();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text=editable.toString();
                if(text.length()==0){
                    patientSuggAdapter.clear();
                }
                else{
                    if(task!=null){
                        task.setStopped(true);
                    }
                    task=new AsyncNetWorkTask(MRItemActivity.this,AppUtil.getSuggUrl("ya_user_consilia",text),false,0,CODE_PATIENT);
                    task.execute();
                }
            }
        });
        // Reads the Patient from the row's tag and fills name, gender and age from it. A
        // suggestion built without patient_sex has gender 0, which selects 女, and one without
        // patient_age has age 0, which fills 0.
        patientName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(entryMRItem!=null) {
                    PatientSuggAdapter.Patient patient = (PatientSuggAdapter.Patient) view.getTag();
                    patientName.setText(patient.name);
                    entryMRItem.setName(patient.name);
                    setGender(genderPicker.getOption(String.valueOf(patient.gender)));
                    setAge(patient.age);
                    showSave();
                }
            }
        });
    };
    /**
     * Set only by setPrescriptionPic; until then the prescription image paths have no adapter to
     * notify.
     */
    private ImageRationAdapter prescriptionImageAdapter;
    private boolean touchFlag;
    private DiseaseSuggAdapter diseaseAdapter;
    private PatientSuggAdapter patientSuggAdapter;
    /**
     * The single network task slot for share, disease and patient lookups. Each starter stops the
     * previous task before replacing it, and onDestroy stops the last one.
     */
    private AsyncNetWorkTask task;
    /**
     * Gate for showSave; init and drawMRItem turn it off while they fill views by code.
     */
    private boolean saveFlag=true;
    private ModelLinearLayout showingContainer;
    private BaseAdapter baseAdapter;
    /**
     * Model list the BaseAdapter draws; image uploads and deletes rebuild it from the live views,
     * not from the record.
     */
    private ArrayList<MRShowingItem> showingItems;
    private DeleteDialog deleteDialog;
    /**
     * Save prompt shown on back when there are unsaved edits; it is a DeleteDialog like
     * deleteDialog, with a different layout and code.
     */
    private DeleteDialog saveDialog;
    private DateTimePicker dateTimePicker;
    private OptionsPicker mrFirstPicker;
    private OptionsPicker genderPicker;
    private ShareDialog shareDialog;
    /**
     * Recolors the picker's cancel and submit buttons with corlorBaseFont; the content view must
     * contain btnCancel and btnSubmit.
     */
    private void decorate(View view){
        Button btnCancel=(Button)view.findViewById(R.id.btnCancel);
        int color=getResources().getColor(R.color.corlorBaseFont);
        btnCancel.setTextColor(color);
        Button btnSubmit=(Button)view.findViewById(R.id.btnSubmit);
        btnSubmit.setTextColor(color);
    }
    private void decorateTimePopupWindow(TimePopupWindow timePopupWindow){
        View view=timePopupWindow.getContentView();
        decorate(view);
    }
    private void decorateOptionsPopupWindow(OptionsPopupWindow optionsPopupWindow){
        View view=optionsPopupWindow.getContentView();
        decorate(view);
    }

    /**
     * Builds the share text: a disease line, then the name's first character plus 某, or 无名氏
     * (anonymous) if the name is empty, then sex and age unless -1, the summary and judge text,
     * and each herb as name, weight and 克. Example: disease D, a name starting with C, sex 0, age
     * 30 and one herb H of 10 give 病名：D, a newline, C某，女，30岁，, the summary and judge, then H 10克.
     */
    private String getShareContent(){
        String tcmInitContent="";
        if(entryMRItem!=null&&entryMRItem.getDisease().length()>0){
            tcmInitContent+="病名："+entryMRItem.getDisease()+"\n";
        }
        if(entryMRItem.getName().length()>0){
            tcmInitContent+=entryMRItem.getName().charAt(0)+"某，";
        }
        else{
            tcmInitContent+="无名氏，";
        }
        if(entryMRItem.getSex()!=-1){
            tcmInitContent+=(entryMRItem.getSex()==0?"女":"男")+"，";
        }
        if(entryMRItem.getAge()!=-1){
            tcmInitContent+=entryMRItem.getAge()+"岁，";
        }
        tcmInitContent+=entryMRItem.getShowSummary()+entryMRItem.getJudge();
        for(InputHerb herb:entryMRItem.getHerbs()){
            tcmInitContent+=herb.getHerbName()+" "+ herb.getHerbWeight()+"克，";
        }
        // Exactly one trailing full-width comma is removed, the one the last herb, age, sex or
        // name part adds.
        if(tcmInitContent.endsWith("，")){
            tcmInitContent=tcmInitContent.substring(0,tcmInitContent.length()-1);
        }
        return tcmInitContent;
    }
    /**
     * Skips records with no bag id. Otherwise it copies the form into entry: name, disease and
     * judge as typed; sex -1 if the gender label is empty, else the value setGender stored stays;
     * age -1 when the field is empty or not a number, so abc gives -1. The showing area and
     * prescription are serialized before the base class saves.
     */
    @Override
    protected void saveEntryMRItem(EntryMRItem entry) {
        if(entry!=null&&entry.getBagId()!=null){
            entry.setName(patientName.getText().toString());
            if(patientGender.getText().length()==0){
                entry.setSex(-1);
            }
            entry.setDisease(disease.getText().toString());
            entry.setJudge(judge.getText().toString());
            String ageStr=(patientAge.getText()==null?"":patientAge.getText().toString());
            if("".equals(ageStr)){
                entry.setAge(-1);
            }
            else{
                try{
                    int age=Integer.parseInt(ageStr);
                    entry.setAge(age);
                }
                catch (Throwable e){
                    entry.setAge(-1);
                }
            }
            String showing= createShowContent();
            entry.setShow(showing);
            entry.setPrescription(EntryMRItem.createPrescritionContent(entry.getHerbs(),entry.getPrescriptionImgs()));
            super.saveEntryMRItem(entry);
        }

    }
    // Serializes the showing area: text is appended as is, images become "<index>" placeholders mapped to their urls
    private String createShowContent(){
        HashMap<String,String> imageMapper=new HashMap<>();
        StringBuilder sb=new StringBuilder();
        View preView=null;
        int len=showingContainer.getChildCount();
        for(int i=0;i<len;i++){
            View view=showingContainer.getChildAt(i);
            // A child of a different class from the one before is preceded by
            // AppConfig.DEFAULTSPLIT, so runs of one kind are not split. Placeholders use the
            // child index, not an image count. Example: text a, image u, text b gives a, SPLIT,
            // <1>, SPLIT, b and the map 1 to u.
            if(preView!=null){
                if(view.getClass()!=preView.getClass()){
                    sb.append(AppConfig.DEFAULTSPLIT);
                }
                if(view instanceof EditText){
                    sb.append(((EditText) view).getText().toString());
                }
                else if(view instanceof NetWorkImageView){
                    sb.append("<"+i+">");
                    imageMapper.put(""+i,((NetWorkImageView) view).getUrl());
                }
            }
            else{
                // The first child gets no separator, and a first image with a null url is left
                // out.
                if(view instanceof EditText){
                    sb.append(((EditText) view).getText().toString());
                }
                else if(view instanceof NetWorkImageView){
                    if(((NetWorkImageView) view).getUrl()!=null) {
                        sb.append("<" + i + ">");
                        imageMapper.put("" + i, ((NetWorkImageView) view).getUrl());
                    }
                }
            }
            preView=view;
        }
        // contentType is 1 when any image was mapped, else 0.
        int contentType=0;
        if(imageMapper.size()>0){
            contentType=1;
        }
        EntryItemShowing entryItemShowing=new EntryItemShowing(sb.toString(),imageMapper,contentType);
        return AppUtil.toJson(entryItemShowing);
    }
    public static void main(String[] args) {
        System.out.println(AppUtil.getTcmUrl("yun_file_upload","&content_type=binary&binary_type=MsgPic&file_suffix=jpg"));
    }

    /**
     * Both DeleteDialog instances call back with the code they were built with: CODE_SAVE saves
     * the record, and CODE_DELETE passes its id and uid to the base class's delete.
     */
    @Override
    public void dialogCallback(int code,Object obj) {
        if(code==CODE_SAVE){
            if(entryMRItem!=null){
                saveEntryMRItem(entryMRItem);
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_storage");
            }
        }
        else if(code==CODE_DELETE){
            if(entryMRItem!=null){
                delete(entryMRItem.getId(), entryMRItem.getUid());
                MobClickAgentUtil.onEvent(MRItemActivity.this, "item_delete");
            }
        }
    }

    /**
     * Closes the share dialog only after a successful share.
     */
    @Override
    public void shareCallback(boolean isSuccess) {
        if(isSuccess&&shareDialog!=null&&shareDialog.isShowing()){
            shareDialog.dismiss();
        }
    }
    /**
     * Parses the reply as UTF-8 JSON. A reply counts only when code is ok and querystring equals
     * the field's current text, which drops replies to older queries. Parse errors are printed and
     * leave the suggestions as they were.
     */
    @Override
    public void onSuccess(byte[] result, String url, int code) {
        if(code==CODE_DISEASE){
            try{
                JsonParser parser=new JsonParser();
                JsonObject jsonObject=parser.parse(new String(result,"utf-8")).getAsJsonObject();
                String now=DefaultGsonUtil.getAsString(jsonObject, "code", null);
                // Ignore responses for a query that no longer matches the input
                if("ok".equals(now)&&disease.getText().toString().equals(DefaultGsonUtil.getAsString(jsonObject,"querystring",null))){
                    // Replaces the list with each content entry's keyword, or an empty string
                    // where it is missing.
                    diseaseAdapter.clear();
                    JsonArray jsonArray=jsonObject.get("content").getAsJsonArray();
                    for(JsonElement element:jsonArray){
                        JsonObject p=element.getAsJsonObject();
                        diseaseAdapter.add(DefaultGsonUtil.getAsString(p,"keyword",""));
                    }
                    diseaseAdapter.notifyDataSetChanged();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        else if(code==CODE_PATIENT){
            try{
                JsonParser parser=new JsonParser();
                JsonObject jsonObject=parser.parse(new String(result,"utf-8")).getAsJsonObject();
                String now=DefaultGsonUtil.getAsString(jsonObject, "code", null);
                if("ok".equals(now)&&patientName.getText().toString().equals(DefaultGsonUtil.getAsString(jsonObject,"querystring",null))){
                    patientSuggAdapter.clear();
                    JsonArray jsonArray=jsonObject.get("content").getAsJsonArray();
                    for(JsonElement element:jsonArray){
                        JsonObject p=element.getAsJsonObject();
                        PatientSuggAdapter.Patient patient=new PatientSuggAdapter.Patient();
                        patient.name=DefaultGsonUtil.getAsString(p,"patient_name","");
                        // Missing sex or age default to 0.
                        patient.gender=DefaultGsonUtil.getAsInt(p,"patient_sex",0);
                        patient.age=DefaultGsonUtil.getAsInt(p,"patient_age",0);
                        patientSuggAdapter.add(patient);
                    }
                    patientSuggAdapter.notifyDataSetChanged();
                    // The drop-down is widened to the patient row's measured width.
                    patientName.setDropDownWidth(patientContainer.getMeasuredWidth());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Text edits inside the showing area arrive as this event and mark the record as changed.
     */
    public void onEventMainThread(MRShowingTextChangeEvent event){
        showSave();
    }
    /**
     * Failures leave the suggestion lists as they were.
     */
    @Override
    public void onFailure(Throwable ex, String url, int code) {
    }

    /**
     * Resume and pause are also reported to MobClickAgentUtil, after the base class work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobClickAgentUtil.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }
}

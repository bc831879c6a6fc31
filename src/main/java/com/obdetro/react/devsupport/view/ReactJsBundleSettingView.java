/*
 * Dialog-style editor for one entry of a list of per-hybridId JS bundle load settings. bind fills
 * the inputs from the chosen entry. The radio buttons change a pending environment that
 * updateEnvironmentSelection shows by checking one radio and highlighting its section. On save,
 * the inputs are checked for the selected environment, copied into that same entry, and the whole
 * list is stored as JSON in DevSettingsStore; after that the view either closes through the
 * listener or reloads the bundle. confirmExit asks before discarding edits that differ from the
 * stored entry.
 */
package com.obdetro.react.devsupport.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.react.R;
import com.obdetro.react.devsupport.DevSettingsStore;
import com.obdetro.react.devsupport.HybridIdDetail;
import com.obdetro.react.devsupport.InitEnvironment;
import com.obdetro.react.utils.JsonSerializer;
import com.wormpex.GlobalEnv;
import com.wormpex.sdk.utils.BundleReloader;

import java.util.List;

public class ReactJsBundleSettingView extends LinearLayout implements View.OnClickListener {

    /**
     * The full list is kept because saving writes every entry back, and the Chrome-debug check
     * scans the other entries.
     */
    List<HybridIdDetail> hybridIdDetails;

    /**
     * The list element itself, not a copy, so the assignments in saveSettings change the list that
     * gets serialized.
     */
    private HybridIdDetail currentDetail;
    /**
     * The pending environment choice; it is copied into currentDetail.curModule only by a
     * successful save.
     */
    private InitEnvironment environment;

    private SettingCloseListener closeListener;

    private Context mContext;
    private ViewGroup devLayout;
    private ViewGroup betaLayout;
    private ViewGroup releaseLayout;

    private Button saveButton;
    private Button saveReloadButton;
    private EditText hybridIdInput;
    private RadioButton devRadio;
    private EditText hostInput;
    private EditText portInput;
    private CheckBox debugInChromeBox;
    private CheckBox debugModeBox;
    private CheckBox debugFrameBox;
    private RadioButton betaRadio;
    private EditText betaBranchInput;
    private RadioButton releaseRadio;

    /**
     * bind must be called before any click or confirmExit, because those use currentDetail,
     * hybridIdDetails and closeListener.
     */
    public ReactJsBundleSettingView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public ReactJsBundleSettingView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the parent, so the found children live inside this
        // LinearLayout.
        inflate(mContext, R.layout.pub_react_layout_dev_jsbunlde_load_setting, this);
        devLayout = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_dev);
        betaLayout = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_beta);
        releaseLayout = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_release);

        hybridIdInput = (EditText) findViewById(R.id.dev_jsbundle_et_hybridId);
        devRadio = (RadioButton) findViewById(R.id.dev_jsbundle_rb_local_server);
        hostInput = (EditText) findViewById(R.id.dev_jsbundle_et_host);
        portInput = (EditText) findViewById(R.id.dev_jsbundle_et_port);
        debugInChromeBox = (CheckBox) findViewById(R.id.dev_jsbundle_cb_debug);
        debugModeBox = (CheckBox) findViewById(R.id.dev_jsbundle_cb_debug_mode);
        debugFrameBox = (CheckBox) findViewById(R.id.dev_jsbundle_cb_debug_frame);
        betaRadio = (RadioButton) findViewById(R.id.dev_jsbundle_rb_beta);
        betaBranchInput = (EditText) findViewById(R.id.dev_jsbundle_et_beta_branch);
        releaseRadio = (RadioButton) findViewById(R.id.dev_jsbundle_rb_release);
        saveButton = (Button) findViewById(R.id.dev_jsbundle_detail_save);
        saveReloadButton = (Button) findViewById(R.id.dev_jsbundle_detail_save_reload);

        // Only the Chrome-debug box gets a listener, to enforce its one-entry rule; the other two
        // boxes are only read when saving.
        devRadio.setOnClickListener(this);
        betaRadio.setOnClickListener(this);
        releaseRadio.setOnClickListener(this);
        debugInChromeBox.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveReloadButton.setOnClickListener(this);
    }

    /**
     * position must be a valid index into hybridIdDetails, or get throws before anything is shown.
     */
    public void bind(List<HybridIdDetail> hybridIdDetails, int position, SettingCloseListener closeListener) {
        this.hybridIdDetails = hybridIdDetails;
        this.closeListener = closeListener;
        currentDetail = hybridIdDetails.get(position);

        // 线上判断：不显示DEV
        if (GlobalEnv.isProduct()) {
            // The DEV section is hidden only in production builds and is not made visible again
            // here.
            devLayout.setVisibility(GONE);
        }
        // 绑定数据
        hybridIdInput.setText(currentDetail.hybridId == null || "".equals(currentDetail.hybridId) ? "" : currentDetail.hybridId);
        environment = currentDetail.curModule;
        updateEnvironmentSelection();
        hostInput.setText(currentDetail.host == null || "".equals(currentDetail.host) ? "" : currentDetail.host);
        portInput.setText(currentDetail.port == null || "".equals(currentDetail.port) ? "" : currentDetail.port);
        debugInChromeBox.setChecked(currentDetail.debugInChrome);
        debugModeBox.setChecked(currentDetail.debugMode);
        debugFrameBox.setChecked(currentDetail.debugFrame);
        betaBranchInput.setText(currentDetail.betaBranch == null || "".equals(currentDetail.betaBranch) ? "" : currentDetail.betaBranch);
    }

    /**
     * 保存设置数据
     *
     * @return 是否保存成功
     */
    private boolean saveSettings() {
        // Checks run in order: hybridId is always required, then host and port for DEV, or the
        // branch for BETA; RELEASE needs only hybridId. The first failure shows a toast and
        // nothing is written. On success, every field is written, including ones the chosen
        // environment does not use, and all values are trimmed.
        boolean success = false;
        String hybridId = hybridIdInput.getText().toString().trim();
        String host = hostInput.getText().toString().trim();
        String port = portInput.getText().toString().trim();
        String betaBranch = betaBranchInput.getText().toString().trim();
        if (hybridId == null || "".equals(hybridId)) {
            Toast.makeText(mContext, mContext.getString(R.string.pub_react_jsload_way_modify_check, "hybridId"), Toast.LENGTH_SHORT).show();
        } else {
            if (environment == InitEnvironment.DEV && ("".equals(host) || "".equals(port))) {
                Toast.makeText(mContext, mContext.getString(R.string.pub_react_jsload_way_modify_check, "Host或者Port"), Toast.LENGTH_SHORT).show();
            } else if (environment == InitEnvironment.BETA && "".equals(betaBranch)) {
                Toast.makeText(mContext, mContext.getString(R.string.pub_react_jsload_way_modify_check, "分支"), Toast.LENGTH_SHORT).show();
            } else {
                currentDetail.debugInChrome = debugInChromeBox.isChecked();
                currentDetail.debugMode = debugModeBox.isChecked();
                currentDetail.debugFrame = debugFrameBox.isChecked();
                currentDetail.host = host;
                currentDetail.port = port;
                currentDetail.betaBranch = betaBranch;
                currentDetail.hybridId = hybridId;
                currentDetail.curModule = environment;
                // The whole list is serialized, so the other entries are saved again unchanged
                // next to the edited one.
                DevSettingsStore.putString("key_js_bundle_load_way_data", JsonSerializer.toJson(hybridIdDetails));
                success = true;
            }
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        // The radios only change the pending environment; nothing is saved until a save button is
        // pressed.
        if (v instanceof RadioButton) {
            if (v == devRadio) {
                environment = InitEnvironment.DEV;
            } else if (v == betaRadio) {
                environment = InitEnvironment.BETA;
            } else if (v == releaseRadio) {
                environment = InitEnvironment.RELEASE;
            }
            updateEnvironmentSelection();
        } else if (v.getId() == R.id.dev_jsbundle_detail_save) {
            if (saveSettings()) {
                closeListener.onClose();
            }
        } else if (v.getId() == R.id.dev_jsbundle_detail_save_reload) {
            // Unlike plain save, this path does not call closeListener after saving.
            if (saveSettings()) {
                BundleReloader.reload(mContext);
            }
        } else if (v.getId() == R.id.dev_jsbundle_cb_debug) {
            // Only the saved flags of the other entries are checked, and the first match undoes
            // the tick. For example, if entry A is stored with debugInChrome true and B is being
            // edited, ticking the box shows that A is already in that mode and unticks it.
            if (debugInChromeBox.isChecked()) {
                for (HybridIdDetail detail : hybridIdDetails) {
                    if (currentDetail != detail && detail.debugInChrome) {
                        Toast.makeText(mContext, detail.hybridId + "已处于DebugInChrome模式", Toast.LENGTH_SHORT).show();
                        debugInChromeBox.setChecked(false);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Keeps exactly one radio checked and one section highlighted; an environment outside the
     * three cases changes nothing.
     */
    private void updateEnvironmentSelection() {
        switch (environment) {
            case DEV:
                devRadio.setChecked(true);
                betaRadio.setChecked(false);
                releaseRadio.setChecked(false);
                devLayout.setBackgroundColor(getResources().getColor(R.color.pub_react_js_bundle_selected_item));
                betaLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                releaseLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                break;
            case BETA:
                devRadio.setChecked(false);
                betaRadio.setChecked(true);
                releaseRadio.setChecked(false);
                devLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                betaLayout.setBackgroundColor(getResources().getColor(R.color.pub_react_js_bundle_selected_item));
                releaseLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                break;
            case RELEASE:
                devRadio.setChecked(false);
                betaRadio.setChecked(false);
                releaseRadio.setChecked(true);
                devLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                betaLayout.setBackgroundColor(getResources().getColor(R.color.pub_pat_titlebar_background_color_transparent));
                releaseLayout.setBackgroundColor(getResources().getColor(R.color.pub_react_js_bundle_selected_item));
                break;
            default:
                break;
        }
    }

    /**
     * Compares the trimmed inputs and pending state with the stored entry, treating null and blank
     * as equal. For example, stored host null and input "  " count as unchanged, and stored port
     * "8081" with input "8081 " is also unchanged after trimming.
     */
    private boolean hasUnsavedChanges() {
        boolean result = false;
        String hybridId = hybridIdInput.getText().toString().trim();
        String host = hostInput.getText().toString().trim();
        String port = portInput.getText().toString().trim();
        String betaBranch = betaBranchInput.getText().toString().trim();
        result |= isBlank(hybridId) ? !isBlank(currentDetail.hybridId) : !hybridId.equals(currentDetail.hybridId);
        result |= environment != currentDetail.curModule;
        result |= isBlank(host) ? !isBlank(currentDetail.host) : !host.equals(currentDetail.host);
        result |= isBlank(port) ? !isBlank(currentDetail.port) : !port.equals(currentDetail.port);
        result |= debugInChromeBox.isChecked() != currentDetail.debugInChrome;
        result |= debugModeBox.isChecked() != currentDetail.debugMode;
        result |= debugFrameBox.isChecked() != currentDetail.debugFrame;
        result |= isBlank(betaBranch) ? !isBlank(currentDetail.betaBranch) : !betaBranch.equals(currentDetail.betaBranch);
        return result;
    }

    private boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * With no changes it closes at once. Otherwise a dialog asks first: confirm closes without
     * saving, and cancel only dismisses the dialog and keeps the editor open.
     */
    public void confirmExit() {
        if (hasUnsavedChanges()) {
            new AlertDialog.Builder(mContext).setMessage("当前信息未保存，确认返回？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeListener.onClose();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            closeListener.onClose();
        }
    }
}

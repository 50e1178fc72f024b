package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ProfileCallHistoryActivity;
import com.gartabex.android.adapter.CallLogListAdapter;
import com.gartabex.data.CallLog;
import com.gartabex.data.ContactMethod;

import java.util.ArrayList;
import java.util.List;

import app.account.ContactBlockManager;
import app.calls.CallManager;
import app.calls.DeleteCallLogsTask;
import app.contacts.ContactManager;
import app.dispatch.CallEventListener;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The "Calls" tab of the communications tab: the call history, newest first. Showing the tab marks
 * the unread calls read; a long press starts selecting rows to delete. Rows call back, open the
 * profile or play the voicemail (see CallLogListAdapter); a tap on a row opens the history with
 * that party (ProfileCallHistoryActivity).
 */
public class CallHistoryFragment extends BaseBlockingFragment implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "CallHistoryFragment";

    private RecyclerView callLogList;
    private TextView emptyView;
    private CallLogListAdapter callLogListAdapter;
    private ActionMode actionMode;
    private int blockedPosition = -1;

    // Call log changes (sync, mark read, delete) arrive as onCallEnded; calls that arrive while
    // the tab shows are seen, so they are marked read too.
    private final CallEventListener callHandler = new CallEventListener() {
        @Override
        public void onCallEnded() {
            loadCallLogs();
            markCallLogsRead();
        }
    };

    public static CallHistoryFragment newInstance() {
        return new CallHistoryFragment();
    }

    @Override
    public String getScreenName() {
        return "CallHistory";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        callLogList = view.findViewById(R.id.call_log_list);
        emptyView = view.findViewById(R.id.call_history_empty);
        callLogList.setLayoutManager(new LinearLayoutManager(getActivity()));
        callLogListAdapter = new CallLogListAdapter(getActivity(), getActivity(), gartaBexAPI, this);
        callLogListAdapter.setOnLongClickListener(this::startSelection);
        callLogListAdapter.setOnClickListener(this::toggleSelection);
        callLogList.setAdapter(callLogListAdapter);
        addToDisposables(callLogListAdapter.getShowDialogObservable().subscribe(this::showDialog));
        if (savedInstanceState != null) {
            callLogListAdapter.onRestoreInstance(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
        callManager.addListener(callHandler);
        loadCallLogs();
        markCallLogsRead();
        callManager.refreshCallLogs();
    }

    @Override
    public void onPause() {
        ((CallManager) gartaBexAPI.getCallingService()).removeListener(callHandler);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callLogListAdapter != null) {
            outState.putAll(callLogListAdapter.onSavedInstace());
        }
    }

    private void loadCallLogs() {
        if (callLogListAdapter == null) {
            return;
        }
        List<CallLog> callLogs = ((CallManager) gartaBexAPI.getCallingService()).getCallLogs();
        callLogListAdapter.swapCallLogs(callLogs);
        emptyView.setVisibility(callLogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void markCallLogsRead() {
        CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
        List<CallLog> unread = new ArrayList<>();
        for (CallLog callLog : callManager.getCallLogs()) {
            if (callLog != null && !callLog.isRead()) {
                unread.add(callLog);
            }
        }
        if (!unread.isEmpty()) {
            callManager.updateContactMethods(unread, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona());
        }
    }

    private void startSelection(int position) {
        if (actionMode != null || getActivity() == null) {
            return;
        }
        callLogListAdapter.setActionMode(true);
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        if (actionMode == null) {
            openPartyHistory(position);
            return;
        }
        CallLog callLog = (CallLog) callLogListAdapter.getItem(position);
        if (callLog != null) {
            boolean selected = !callLog.isSelected();
            callLog.setSelected(selected);
            callLogListAdapter.setItemChecked(position, selected);
            callLogListAdapter.notifyItemChanged(position);
        }
        actionMode.setTitle(String.valueOf(callLogListAdapter.getSelectedCount()));
    }

    /** Outside selection a row opens the call history with that party. */
    private void openPartyHistory(int position) {
        CallLog callLog = (CallLog) callLogListAdapter.getItem(position);
        if (callLog == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProfileCallHistoryActivity.class);
        intent.putExtra("otherPartyAddress", callLog.getOtherPartyAddress());
        intent.putExtra("conversationId", callLog.getConversationId());
        startActivity(intent);
    }

    private void deleteSelected() {
        List<CallLog> selected = new ArrayList<>();
        SparseBooleanArray checked = callLogListAdapter.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            CallLog callLog = (CallLog) callLogListAdapter.getItem(checked.keyAt(i));
            if (checked.valueAt(i) && callLog != null) {
                selected.add(callLog);
            }
        }
        if (!selected.isEmpty()) {
            CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
            callManager.backgroundExecutor.execute(new DeleteCallLogsTask(callManager, selected));
        }
    }

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.btn_delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                deleteSelected();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callLogListAdapter.unSelectElements();
            callLogListAdapter.setActionMode(false);
            callLogListAdapter.notifyDataSetChanged();
            actionMode = null;
        }
    };

    /**
     * A call back from a row hit a blocked address: offer to unblock it, then place the call.
     */
    public void onContactMethodBlocked(int position) {
        blockedPosition = position;
        showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
    }

    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment dialog, int buttonId) {
        super.onPositiveClicked(dialog, buttonId);
        CallLog callLog = (CallLog) callLogListAdapter.getItem(blockedPosition);
        if (callLog != null && dialog.getTag() != null
                && dialog.getTag().equalsIgnoreCase(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO)) {
            ArrayList<ContactMethod> contactMethods = new ArrayList<ContactMethod>(1);
            contactMethods.add(((ContactManager) gartaBexAPI.getContactService())
                    .getContactMethod(callLog.getOtherPartyAddress()));
            ((ContactBlockManager) gartaBexAPI.getContactBlockManager()).setContactMethodsBlocked(contactMethods,
                    gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona(), false);
        }
    }

    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        if (blockedPosition >= 0) {
            blockedPosition = -1;
            callLogListAdapter.makeCallAfterUnblocking();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        callLogListAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        callLogListAdapter.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        callLogListAdapter.onPermissionsDenied(requestCode, perms);
    }
}

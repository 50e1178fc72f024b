/*
 * Shows a date picker dialog that opens on a date kept in its arguments and hands the chosen date
 * to its target fragment. newInstance stores day, month and year under three keys. onCreateDialog
 * reads them back into a DatePickerDialog with this fragment as the listener. onDateSet forwards
 * the picked values, together with the target request code, through OnDateSelectedListener.
 */
package com.gartabex.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
  private static final String ARGS_DAY =   "com.gartabex.android.fragment.ARGS_DAY";
  private static final String ARGS_MONTH = "com.gartabex.android.fragment.ARGS_MONTH";
  private static final String ARGS_YEAR =  "com.gartabex.android.fragment.ARGS_YEAR";

  public static DatePickerDialogFragment newInstance()
  {
    final DatePickerDialogFragment fragment = new DatePickerDialogFragment();
    final Bundle args = new Bundle();

    final Calendar calendar = Calendar.getInstance();
    args.putInt(ARGS_DAY, calendar.get(Calendar.DATE));
    // Calendar.MONTH is zero-based (January is 0), which matches what DatePickerDialog expects, so
    // the value is stored without adjustment.
    args.putInt(ARGS_MONTH, calendar.get(Calendar.MONTH));
    args.putInt(ARGS_YEAR, calendar.get(Calendar.YEAR));
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * The month is passed straight to DatePickerDialog, so callers must give it zero-based, the same
   * as Calendar.MONTH.
   */
  public DatePickerDialogFragment newInstance(int day, int month, int year)
  {
    final DatePickerDialogFragment fragment = new DatePickerDialogFragment();
    final Bundle args = new Bundle();

    args.putInt(ARGS_DAY, day);
    args.putInt(ARGS_MONTH, month);
    args.putInt(ARGS_YEAR, year);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Context context = getActivity();
    ContextThemeWrapper contextWrapper = null;
    if (isBrokenSamsungDevice())
    {
      contextWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
    }
    else
    {
      contextWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
    }
    // The DatePickerDialog constructor takes year, month and day in that order, which is why the
    // arguments are read in reverse of how they were stored.
    final DatePickerDialog dialog = new DatePickerDialog(contextWrapper, this,
                                                         getArguments().getInt(ARGS_YEAR),
                                                         getArguments().getInt(ARGS_MONTH),
                                                         getArguments().getInt(ARGS_DAY));
    return dialog;
  }

  @Override public void onDateSet(DatePicker view, int year, int month, int day)
  {
    final Fragment fragment = getTargetFragment();

    // The date is dropped without notice when there is no target, the target does not implement
    // the listener, or the target is no longer added.
    if (fragment != null && fragment instanceof OnDateSelectedListener && fragment.isAdded())
    {
      final OnDateSelectedListener listener = (OnDateSelectedListener) fragment;
      final int callingCode = getTargetRequestCode();

      listener.onDateSelected(callingCode, year, month, day);
    }
  }


  public interface OnDateSelectedListener
  {
    void onDateSelected(int requestCode, int year, int month, int day);
  }

  private static boolean isBrokenSamsungDevice() {
    return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
  }

  /**
   * Both bounds are inclusive, so LOLLIPOP and LOLLIPOP_MR1 (API levels 21 and 22) both count as
   * in range.
   */
  private static boolean isBetweenAndroidVersions(int min, int max) {
    return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
  }
}

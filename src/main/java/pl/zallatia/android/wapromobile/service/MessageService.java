/*
 * Shows a long toast when a chosen date differs from a reference date. The reference is the
 * application's currently opened day when checkWithOpenedDay is set, and the device clock
 * otherwise. A null date or a matching date shows nothing.
 */
package pl.zallatia.android.wapromobile.service;

import ZallaTia.Common.DateCalculator;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;

public class MessageService {

    public static void showWarningDateToast(Date selectedDate, Context context, boolean checkWithOpenedDay)
    {
        if (selectedDate == null)
            return;

        Date docDate;
        StringBuilder messageText = new StringBuilder();

        if (checkWithOpenedDay)
        {
            docDate = Application.getInstance().getApplication().getCurrentDate();
        }
        else
        {
            docDate = new Date(System.currentTimeMillis());
        }

        // A zero result means the two dates match, so the method returns before any toast is
        // built.
        if (DateCalculator.compareDateWithoutSeconds(docDate, selectedDate) == 0) {
            return;
        }
        else
        {
            if (DateCalculator.compareDateWithoutSeconds(docDate, selectedDate) != 0)
            {
                messageText.append("Wprowadzono datę inną niż ");
                if (checkWithOpenedDay)
                {
                    messageText.append("data aktualnie otwartego dnia");
                }
                else
                {
                    messageText.append("data systemowa");
                }
                // The reference date is printed as day-month-year in the device locale, not the
                // date the user picked.
                messageText.append(" (" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(docDate) + ")");
            }
        }

        Toast toast = Toast.makeText(context, messageText.toString(), Toast.LENGTH_LONG);
        toast.show();
    }
}

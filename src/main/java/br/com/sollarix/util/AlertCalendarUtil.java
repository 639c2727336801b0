/*
 * Shows a dialog with two calendar pickers, one for a start date and one for an end date, and
 * hands both dates to a caller-supplied SelectCalendar when OK is pressed. The pickers open on the
 * dates held in the instance, which default to the current moment. Each date change overwrites the
 * matching field straight away, so OK reports whatever was last picked, or the starting values if
 * nothing changed. Cancel only dismisses the dialog.
 */
package br.com.sollarix.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;

import br.com.jalmetra.euridessale.R;

import java.util.Calendar;
import java.util.Date;

public class AlertCalendarUtil {

    private final Activity context;
    /**
     * These fields are overwritten by the picker listeners while the dialog is open and are kept
     * after it closes. A later show on the same instance therefore opens on the last picked dates,
     * even after Cancel.
     */
    private Date dataInicial;
    private Date dataFinal;

    public AlertCalendarUtil(Activity context, Date dataInicial, Date dataFinal) {

        this.context = context;
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
    }

    public AlertCalendarUtil(Activity context) {

        this.context = context;
        this.dataInicial = new Date();
        this.dataFinal = new Date();
    }

    private long convertToMilliseconds(Date date) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.getTimeInMillis();
    }

    public void show(final SelectCalendar selectCalendar) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final LayoutInflater inflater = context.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_calendar, null);

        final CalendarView calDataInicial = dialogView.findViewById(R.id.calendar_data_inicial);

        calDataInicial.setDate(convertToMilliseconds(this.dataInicial));
        calDataInicial.setOnDateChangeListener((view, year, month, dayOfMonth) -> {

                // Calendar.getInstance starts at the current moment, so only the date parts are
                // replaced and the time of day stays that of the change; CalendarView passes a
                // zero-based month, matching Calendar.MONTH.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                dataInicial = calendar.getTime();
            });

        final CalendarView calDataFinal = dialogView.findViewById(R.id.calendar_data_final);

        calDataFinal.setDate(convertToMilliseconds(this.dataFinal));
        calDataFinal.setOnDateChangeListener((view, year, month, dayOfMonth) -> {

                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                dataFinal = calendar.getTime();
            });


        dialog.setView(dialogView);
        dialog.setPositiveButton("OK", (dialogo, id) -> selectCalendar.onSelect(dataInicial, dataFinal));
        dialog.setNegativeButton("Cancelar", (dialog1, which) -> dialog1.dismiss());
        final AlertDialog alert = dialog.create();
        alert.show();
    }

    public interface SelectCalendar {

        void onSelect(Date dataInicial, Date dataFinal);
    }
}

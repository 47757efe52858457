/*
 * Fills a details screen with the fields of the AVR record held by the host Activity_AVR_Details,
 * and wires its click actions. The actions copy the numbers to the clipboard, open the screenshot
 * page after repeated taps on the client name, dial the contacts, and offer an early close near
 * the deadline. onCreateView reads the host's avr, appSettings, workState and appContext, looks up
 * every view, sets texts and visibility, and optionally scales text. It then calls
 * updateChecklistState. That pass must come last, because it reuses the views found earlier and
 * can override the warning set up before it.
 */
package com.syvidor.kotzulla.octopus.kot_UI.Fragments.avr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_MediumClose;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ClickCountListener;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.ClipboardCopier;

/**
 * The views found by onCreateView stay in fields, so updateChecklistState can recolor and rewire
 * them after inflation without looking them up again.
 */
public class AvrDetailsFragment extends Fragment {

    /**
     * Kept so updateChecklistState can look up the section icons, which onCreateView does not
     * fetch.
     */
    View rootView;
    /**
     * Holds the host cast once, and every handler reads avr, appSettings, workState and
     * finishOnLeave through it at click time.
     */
    Activity_AVR_Details detailsActivity;
    TextView avrNoHeadView, avrNoView;
    TextView ticketNoHeadView, ticketNoView;
    TextView devSerNoHeadView, devSerNoView;
    TextView devModelHeadView, devModelView;
    TextView  devIdHeadView, devIdView;
    TextView  servTypeHeadView, servTypeView;
    TextView  devAddInfoHeadView, devAddInfoView;
    TextView  environInfoHeadView, environInfoView;
    TextView  problemDescHeadView, problemDescView;
    TextView  resTimeHeadView, resTimeView;
    TextView  servSchedHeadView, servSchedView;
    TextView  servLevHeadView, servLevView;
    TextView  devCallRateHeadView, devCallRateView;
    TextView  clientNameHeadView, clientNameView;
    TextView  clientRespNameHeadView, clientRespNameView;
    TextView  clientContactsHeadView, clientContactsView;
    TextView notifyView, plannedDateView;
    /**
     * Only the first three icons are looked up in onCreateView. The three section icons stay null
     * unless updateChecklistState runs its completed branch.
     */
    ImageView resTimeIcon, clientContactsIcon, clientSectionIcon, ticketSectionIcon, deviceSectionIcon;
    TextView devAddrRemarksView, devAddrRemarksHeadView, clientSectionView, deviceSectionView, ticketSectionView;

    private TextView devAddrHeadView, devAddrView;
    TextView warningView;
    ImageView devAddrIcon;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tab_avr_details, container, false);

        // The cast ties this fragment to Activity_AVR_Details; attaching it to any other activity
        // throws ClassCastException here.
        detailsActivity = (Activity_AVR_Details) getActivity();

        // These section headers and remarks views carry layout ids only; the section headers get
        // no text and are used just for scaling.
        ticketSectionView = (TextView) rootView.findViewById(R.id.textView10);
         deviceSectionView = (TextView) rootView.findViewById(R.id.textView36);
         clientSectionView = (TextView) rootView.findViewById(R.id.textView48);
         devAddrRemarksView = (TextView) rootView.findViewById(R.id.textView75);
       devAddrRemarksHeadView = (TextView) rootView.findViewById(R.id.textView72);

        notifyView = (TextView) rootView.findViewById(R.id.textNotify);

         plannedDateView= (TextView) rootView.findViewById(R.id.detaild_PlannedDate);
        TextView plannedDateHeadView= (TextView) rootView.findViewById(R.id.details_plannedDate_Head);


        devAddrHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_Addr);
        devAddrView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_Addr);
        devAddrIcon = (ImageView)rootView.findViewById(R.id.imDetails_Dev_Addr) ;

        devAddrView.setText(detailsActivity.avr.avr.devAddr);

        avrNoHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_AVR_No);
        avrNoView = (TextView) rootView.findViewById(R.id.tvDetails_AVR_No);
        avrNoView.setText(detailsActivity.avr.avr.avrNo);
        // Copies both numbers together. For example, avrNo "123" and ticketNo "456" give "АВР:123
        // Инц:456", which is copied and shown in the toast.
        avrNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ss = "АВР:" + detailsActivity.avr.avr.avrNo + " Инц:" + detailsActivity.avr.avr.ticketNo;
                new ClipboardCopier(detailsActivity.appContext, ss, false);
                new CustomToast(detailsActivity, "АВР", "Скопировано в буфер обмена\n" + ss).showPrimary(true);
            }
        });

        warningView = (TextView) rootView.findViewById(R.id.tvAvrdetails_warning);
        // The pre-completion checklist warning needs both piMode 1 and piCode 1; otherwise
        // it keeps its layout visibility. updateChecklistState may later replace or hide it.
        if (detailsActivity.appSettings.piMode == 1) {
            if (detailsActivity.avr.avr.piCode == 1) {
                warningView.setText("После завершения работ, потребуется заполнение чеклиста АЛЬФАТЕХА");
                warningView.setVisibility(View.VISIBLE);
            }

        }

        ticketNoHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Ticket_No);
        ticketNoView = (TextView) rootView.findViewById(R.id.tvDetails_Ticket_No);
        ticketNoView.setText(detailsActivity.avr.avr.ticketNo);

        devSerNoHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_Ser_No);
        devSerNoView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_Ser_No);
        devSerNoView.setText(detailsActivity.avr.avr.devSerNo);

        devModelHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_Model);
        devModelView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_Model);
        devModelView.setText(detailsActivity.avr.avr.devModel);

        devIdHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_ID);
        devIdView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_ID);
        devIdView.setText(detailsActivity.avr.avr.devId);

        servTypeHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Serv_Type);
        servTypeView = (TextView) rootView.findViewById(R.id.tvDetails_Serv_Type);
        servTypeView.setText(detailsActivity.avr.avr.servType);

        devAddInfoHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_Add_Info);
        devAddInfoView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_Add_Info);
        devAddInfoView.setText(detailsActivity.avr.avr.devAddInfo);

        environInfoHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Environ_Info);
        environInfoView = (TextView) rootView.findViewById(R.id.tvDetails_Environ_Info);
        environInfoView.setText(detailsActivity.avr.avr.environInfo);

       problemDescHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Problem_Desc);
        problemDescView = (TextView) rootView.findViewById(R.id.tvDetails_Problem_Desc);
        problemDescView.setText(detailsActivity.avr.avr.problemDesc);

        resTimeHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Res_Time);
        resTimeView = (TextView) rootView.findViewById(R.id.tvDetails_Res_Time);
        resTimeIcon = (ImageView)rootView.findViewById(R.id.imDetails_Res_Time) ;

        // resTime uses 0 and 1 as sentinels with fixed texts; only other values are formatted
        // as timestamps.
        long t = detailsActivity.avr.avr.resTime;
        // Example: resTime 0 and 1 get fixed labels, while a value such as 1700000000 goes through
        // AppState.formatTimestamp with true.
        if (t == 0) {
            resTimeView.setText("Непонятно");
        } else {
            if (t == 1) {
                resTimeView.setText("Бессрочная");
            } else {
                resTimeView.setText(AppState.formatTimestamp(t, true));
            }
        }

        // plannedDate uses the same 0 and 1 sentinels as resTime, but 1 gets its own text.
        t = detailsActivity.avr.avr.planedDate;
        if (t == 0) {
            plannedDateView.setText("Непонятно");
        } else {
            if (t == 1) {
                plannedDateView.setText("Не указана");
            } else {
                plannedDateView.setText(AppState.formatTimestamp(t, true));
            }
        }

        servSchedHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Serv_Sched);
        servSchedView = (TextView) rootView.findViewById(R.id.tvDetails_Serv_Sched);
        servSchedView.setText(detailsActivity.avr.avr.servSched);

        servLevHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Serv_Lev);
        servLevView = (TextView) rootView.findViewById(R.id.tvDetails_Serv_Lev);
        servLevView.setText(detailsActivity.avr.avr.servLev);

        devCallRateHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Dev_Call_Rate);
        devCallRateView = (TextView) rootView.findViewById(R.id.tvDetails_Dev_Call_Rate);
        devCallRateView.setText(detailsActivity.avr.avr.devCallRate);

         clientNameHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Client_Name);
        clientNameView = (TextView) rootView.findViewById(R.id.tvDetails_Client_Name);
        clientNameView.setText(detailsActivity.avr.avr.clientName);

        // The anonymous subclass of ClickCountListener, built with 20 and true, overrides
        // onThresholdReached. Its body does the same as the completed-state checklist link.
        clientNameView.setOnClickListener(new ClickCountListener(20, true) {
            @Override
           public void onThresholdReached() {
                // Each handler here that leaves this screen for a page or activity clears
                // finishOnLeave before launching; the call handler does not.
                detailsActivity.finishOnLeave = false;
                // The screenshot helper is keyed by avrId and opened with argument 0, the same
                // call the checklist link makes.
                PiScreenshot ss = new PiScreenshot(detailsActivity.appContext, detailsActivity.avr.avr.avrId);
                ss.openBrowserAuto(0);

           }
                                                    });
         clientRespNameHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Client_Resp_Name);
        clientRespNameView = (TextView) rootView.findViewById(R.id.tvDetails_Client_Resp_Name);
        clientRespNameView.setText(detailsActivity.avr.avr.clientRespName);

         clientContactsHeadView = (TextView) rootView.findViewById(R.id.tvDetails_Head_Client_Contacts);
        clientContactsView = (TextView) rootView.findViewById(R.id.tvDetails_Client_Contacts);
        clientContactsIcon = (ImageView) rootView.findViewById(R.id.imDetails_Client_Contacts);
        clientContactsView.setText(detailsActivity.avr.avr.clientContacts);

        // The literal text "null" is treated like an empty string, so the contacts value, its
        // header and its icon all disappear together.
        if ((detailsActivity.avr.avr.clientContacts.equals("") || detailsActivity.avr.avr.clientContacts.equals("null"))) {
            clientContactsView.setVisibility(View.GONE);
            clientContactsHeadView.setVisibility(View.GONE);
            clientContactsIcon.setVisibility(View.GONE);
        } else {
            // Only contacts long enough to be a phone number can be dialed
            if (detailsActivity.avr.avr.clientContacts.length()>9) {
                clientContactsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_CALL places the call directly instead of opening the dialer.
                            // Only a missing handler is caught, and the user is told.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The whole contacts string, unmodified, becomes the tel: URI, so any
                            // extra text in it is passed to the call handler as is.
                            callIntent.setData(Uri.parse("tel:" + detailsActivity.avr.avr.clientContacts));
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException activityException) {
                            new CustomToast(detailsActivity, "Звонок", "Нет приложения для звонка").showWarning(true);
                        }
                    }
                });
            }

        }

        devAddrRemarksView.setText(detailsActivity.avr.avr.devAddrRemarks);

        // Offer an early close when the resolve deadline is near
        if ((detailsActivity.appSettings.mediumAvrClose == 1) && (detailsActivity.workState < 4) && (detailsActivity.avr.avr.resTime > 10000)) {
            // The resTime > 10000 check above keeps the 0 and 1 sentinels out of this deadline
            // arithmetic.
            long now = AppState.getCurrentTimestamp(detailsActivity.appContext);
            long deadline = detailsActivity.avr.avr.resTime;
            // Shows the prompt only before the deadline and within the threshold. Example: now
            // 5000000, deadline 5400000, threshold 600000 gives 400000 < 600000, so it shows. Once
            // now passes the deadline it stays hidden.
            if ((now < deadline) && ((deadline - AppState.getCurrentTimestamp(detailsActivity.appContext)) < detailsActivity.appSettings.mediumAvrCloseThreshold)) {
                // notifyView keeps its layout visibility unless this branch runs, and no other
                // code here sets it.
                notifyView.setVisibility(View.VISIBLE);

                // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API
                // 24 (N); older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notifyView.setText(Html.fromHtml("<h3>Внимание!</h3><p>Подходит крайний срок выполнения АВР. Если вы не успеваете завершить работы, нажмите сюда, чтобы выполнить предварительное закрытие АВР</p>", Html.FROM_HTML_MODE_COMPACT));
                } else {
                    notifyView.setText(Html.fromHtml("<h3>Внимание!</h3><p>Подходит крайний срок выполнения АВР. Если вы не успеваете завершить работы, нажмите сюда, чтобы выполнить предварительное закрытие АВР</p>"));
                }

                notifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsActivity.finishOnLeave = false;
                        // The new activity gets the record only through the "avr_id" extra, so it
                        // must look the AVR up again by that id.
                        Intent intent = new Intent(detailsActivity.appContext, Activity_AVR_MediumClose.class);
                        intent.putExtra("avr_id", detailsActivity.avr.avr.avrId);
                        startActivity(intent);
                    }
                });
            }
        }

        // Applied before updateChecklistState, which changes only color, visibility and text, so
        // scaled sizes survive. plannedDateView, its header and notifyView are not in this list.
        if (TextScaler.useTextScaler != 0){
            TextScaler.applyAvrTextScale(clientContactsView);
            TextScaler.applyAvrTextScale(clientContactsHeadView);
            TextScaler.applyAvrTextScale(clientRespNameView);
            TextScaler.applyAvrTextScale(clientRespNameHeadView);
            TextScaler.applyAvrTextScale(clientNameView);
            TextScaler.applyAvrTextScale(clientNameHeadView);
            TextScaler.applyAvrTextScale(devCallRateView);
            TextScaler.applyAvrTextScale(devCallRateHeadView);
            TextScaler.applyAvrTextScale(servLevView);
            TextScaler.applyAvrTextScale(servLevHeadView);
            TextScaler.applyAvrTextScale(servSchedView);
            TextScaler.applyAvrTextScale(servSchedHeadView);
            TextScaler.applyAvrTextScale(resTimeView);
            TextScaler.applyAvrTextScale(resTimeHeadView);
            TextScaler.applyAvrTextScale(problemDescView);
            TextScaler.applyAvrTextScale(problemDescHeadView);
            TextScaler.applyAvrTextScale(environInfoView);
            TextScaler.applyAvrTextScale(environInfoHeadView);
            TextScaler.applyAvrTextScale(ticketSectionView);
            TextScaler.applyAvrTextScale(deviceSectionView);
            TextScaler.applyAvrTextScale(clientSectionView);
            TextScaler.applyAvrTextScale(devAddrHeadView);
            TextScaler.applyAvrTextScale(devAddrView);
            TextScaler.applyAvrTextScale(avrNoHeadView);
            TextScaler.applyAvrTextScale(avrNoView);
            TextScaler.applyAvrTextScale(warningView);
            TextScaler.applyAvrTextScale(ticketNoHeadView);
            TextScaler.applyAvrTextScale(ticketNoView);
            TextScaler.applyAvrTextScale(devSerNoView);
            TextScaler.applyAvrTextScale(devSerNoHeadView);
            TextScaler.applyAvrTextScale(devModelHeadView);
            TextScaler.applyAvrTextScale(devModelView);
            TextScaler.applyAvrTextScale(devIdHeadView);
            TextScaler.applyAvrTextScale(devIdView);
            TextScaler.applyAvrTextScale(servTypeHeadView);
            TextScaler.applyAvrTextScale(servTypeView);
            TextScaler.applyAvrTextScale(devAddInfoHeadView);
            TextScaler.applyAvrTextScale(devAddInfoView);
            TextScaler.applyAvrTextScale(devAddrRemarksHeadView);
            TextScaler.applyAvrTextScale(devAddrRemarksView);
        }
        // Must run after every view above is found and the warning is set, because it may replace
        // or hide that warning.
        updateChecklistState();

        return rootView;
    }

    /**
     * Acts only when state.completed is 1. It greys the icons, the contacts and the AVR number. The
     * warning then either becomes a link to the checklist or is hidden, overriding what
     * onCreateView set. When not locked, nothing is changed.
     */
    private void updateChecklistState() {



        // When completed is not 1, nothing is touched, so the three section icon fields stay null.
        if (detailsActivity.avr.state.completed==1) {
              // The section icons are fetched only here, on first need, through the saved
              // rootView.
              ticketSectionIcon= (ImageView)rootView.findViewById(R.id.imageView3);
            deviceSectionIcon = (ImageView) rootView.findViewById(R.id.imageView4);
            clientSectionIcon = (ImageView) rootView.findViewById(R.id.imageView6);

        // The three icons found in onCreateView are greyed along with the section icons. Their
        // visibility is not changed, so a contacts icon hidden for empty contacts stays hidden.
        devAddrIcon.setColorFilter(Color.GRAY);
        resTimeIcon.setColorFilter(Color.GRAY);
        clientContactsIcon.setColorFilter(Color.GRAY);

            ticketSectionIcon.setColorFilter(Color.GRAY);
            deviceSectionIcon.setColorFilter(Color.GRAY);
            clientSectionIcon.setColorFilter(Color.GRAY);

            // Only the contacts pair and the AVR number turn grey; their click listeners from
            // onCreateView stay attached.
            clientContactsHeadView.setTextColor(Color.GRAY);
            clientContactsView.setTextColor(Color.GRAY);
            avrNoView.setTextColor(Color.GRAY);
        // The test is the mirror of the early-close rule: that prompt needs workState below 4,
        // while this link needs workState above 3. Both piCode and piMode must also be 1, the same
        // pair that showed the warning in onCreateView.
        if ((detailsActivity.workState > 3) && (detailsActivity.avr.avr.piCode==1) && (detailsActivity.appSettings.piMode==1)){
            warningView.setVisibility(View.VISIBLE);
            // Replaces the pre-completion text set in onCreateView and adds a click listener, so
            // the same view turns from a notice into a link.
            warningView.setText("Нажмите сюда, что бы открыть чеклист АЛЬФАТЕХА");
            warningView.setOnClickListener(new View.OnClickListener(){
              @Override
                        public void onClick(View v){
                  detailsActivity.finishOnLeave=false;
                  PiScreenshot ss = new PiScreenshot(detailsActivity.appContext, detailsActivity.avr.avr.avrId);
                  ss.openBrowserAuto(0);

              }
            });
        } else {
             // Hides the warning even if onCreateView made it visible, so a completed AVR below
             // workState 4 shows no checklist text at all.
             warningView.setVisibility(View.GONE);
        }
        }


    }

}

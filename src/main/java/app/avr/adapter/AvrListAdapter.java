/*
 * Shows service requests as RecyclerView cards: each card is coloured by the time left to its
 * deadline and offers call, map, bookmark, expand, speech and SMS actions. refresh() loads the
 * selected trip request id and the arrived-but-unfinished ids from the repository, reorders the
 * current items through DeviceInfo.orderByTrip and rebinds every row, so items must be filled
 * before it is called. onBindViewHolder has ItemHolder.bindItem fill the card, which in turn calls
 * updateTimer and applyColors, and then attaches the click handlers. The holder reads the
 * adapter's shared state: isDetailsMode, filterMode, isBusy, expandedIds, selectedAvrId and
 * currentTime.
 */
package app.avr.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Broadcast.BroadcastSender;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.PiScreenshot;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ServiceRequest;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.DeviceInfo;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.sms.SmsSender;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.CustomToast;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.auth.Base64Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//
//      Адаптер представления списка АВР
//
public class AvrListAdapter extends RecyclerView.Adapter<AvrListAdapter.ItemHolder>{

    //  Текущий список АВР
    public List<ServiceRequest> items = new ArrayList<>();

    //  Режим представления списка АВР (дополненный или сокращенный)
    public boolean isDetailsMode = false;

    //  Идентификатор выбранной (текущей) АВР
    private String selectedAvrId = "";

    //  Список расширенных АВР
    public List<String> expandedIds = new ArrayList<>();

    //  Признак выполнения работ (переход к деталям АВР запрещен, если true)
    public boolean isBusy = false;

    //  Режим отображения списка АВР (1 - вывод напоминания о чеклисте)
    public int filterMode = 0;

    //  Контекст приложения
    public Context context;

    //  Активность приложения
    Activity activity;

    //  Система синтеза речи
    public TextToSpeech tts = null;

    //  Признак наличия отображенной (расширенной) АВР
    public boolean isAnyExpanded;

    //  Хранилище данных
    private OctopusRepository dataStore;

    //  Текущее время
    long currentTime;

    //
    //      Конструктор
    //
    public AvrListAdapter(Activity a) {
        // The activity is kept because the SMS confirmation Snackbar looks up its root view in it
        // and CustomToast needs it. The application context serves the repository, the speech
        // engine, toasts and colour lookups.
        activity = a;
        context = activity.getApplicationContext();
        dataStore = new OctopusRepository(context);
        initTts();
        // Stable ids are declared, but getItemId returns the position, so an id names a slot in
        // the list, not a particular request.
        setHasStableIds(true);
        // Seeds currentTime before any bind. bindItem overwrites it for each card that has a real
        // deadline, and refresh() overwrites it again.
        currentTime = AppState.getCurrentTimestamp(context);
    }

    //  Инициализация системы синтеза речи
    private void initTts() {
        // The speech engine is created only when AppState.tts is 1. Otherwise tts stays
        // null, and speak() just calls back here.
        if (AppState.tts == 1) { // подключение на ревизии дополнительных функций
            // The engine starts asynchronously: onInit runs later, so tts can be non-null but not
            // yet usable when speak() is first called.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The language is set only after a successful start. A failed start leaves the
                    // engine in place without a language and shows no message.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(new Locale("ru"));
                        // When Russian voice data is missing or unsupported, the user sees a toast
                        // (any failure to show it is swallowed) and the tts setting is stored as
                        // 0. The tts field itself is not cleared here.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            try {
                                Toast.makeText(context, context.getString(R.string.TSSError), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                            // Only the saved setting is changed, not AppState.tts, so during this
                            // session the list still takes the speech branch.
                            AppSettings appSettings = new AppSettings(context);
                            appSettings.setTts(0);
                        }
                    }
                }
            });
        }
    }

    //  Голосовой синтез текста сообщения
    private void speak(String text) {
        // With no engine, this call only starts one. Nothing is spoken until a later call finds
        // tts set.
        if (tts != null) {
            // Stopping first makes the new description replace the current one; QUEUE_ADD then
            // queues it behind an empty queue.
            if (tts.isSpeaking()) {
                tts.stop();
            }
            // An empty description is replaced by a fixed Russian phrase, so the user always hears
            // something.
            if (!"".equals(text)) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            } else {
                tts.speak("Описание не найдено", TextToSpeech.QUEUE_ADD, null);
            }
        } else {
            initTts();
        }
    }

    //
    //      Привязка представления и данных строки списка
    //
    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        // Выборка элемента списка
        final ServiceRequest request = items.get(position);

        // Привязка элемента списка
        holder.bindItem(request);

        // Подключение методов при ревизии дополнительных функций
        if (AppState.tts == 1 && !isDetailsMode) {
            // Speech handlers are attached only in the short list mode and only when tts is
            // 1. This matches the visibility rule for actionButton in bindItem.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press speaks the problem description of the request captured at bind
                    // time and consumes the event, so no click follows.
                    speak(request.getProblemDesc());
                    return true;
                }
            });
            // The speaker button does the same as the long press; bindItem makes it visible under
            // the same tts and mode condition.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speak(request.getProblemDesc());
                }
            });
        }

        // Обработчик перехода в дополнительное представление
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While isBusy is set, the details screen cannot be opened and a toast shows a
                // string resource decoded by Base64Util.
                if (!isBusy) {
                    // A broadcast with action code 101 goes out before navigation on every allowed
                    // tap.
                    new BroadcastSender(context).sendFcmAction(101);
                    final Intent detailsIntent = new Intent(view.getContext(), Activity_AVR_Details.class);
                    // Activity_AVR_Details gets the request through the "avr_id" extra, not the
                    // list position.
                    detailsIntent.putExtra("avr_id", request.getAvrId());
                    view.getContext().startActivity(detailsIntent);
                } else {
                    Toast.makeText(context, Base64Util.decodeBase64(context.getString(R.string.crW)), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Открытие карты проверки выполнения процедур
        holder.checklistGuideView.setOnClickListener(view -> {
            // Only requests with piCode 1 open the screenshot browser; for any other value a tap
            // on the guide row does nothing.
            if (request.piCode == 1) {
                PiScreenshot piScreenshot = new PiScreenshot(view.getContext(), request.getAvrId());
                piScreenshot.openBrowser();
            }
        });

        // Раскрытие для одной АВР
        holder.expanderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded state is kept on the request, so it survives rebinding. bindItem
                // ignores it while AppState.allCardsExpanded is on.
                request.setSelected(!request.isSelected());
                // The position captured at bind time is rebound, which redraws the arrow and the
                // sub-table from the toggled selected flag.
                notifyItemChanged(position);
            }
        });

        // Добавление закладки
        holder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bookmark flips between 0 and 1 in memory and in the database by avr id, then
                // the row is rebound so bindItem repaints the icon.
                if (request.bookmark == 1) {
                    request.bookmark = 0;
                    // Any value other than 1 counts as not bookmarked and becomes 1 on the next
                    // tap.
                    new OctopusWriter(context).setBookmark(request.getAvrId(), 0);
                } else {
                    request.bookmark = 1;
                    new OctopusWriter(context).setBookmark(request.getAvrId(), 1);
                }
                notifyItemChanged(position);
            }
        });

        // Обработчик телефона для вызова
        holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                try {
                    // The tel: URI is built from the text shown in phoneText, so it dials exactly
                    // what bindItem displayed. ACTION_CALL dials at once instead of opening the
                    // dialer.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:"+ holder.phoneText.getText()));
                    // Only ActivityNotFoundException is caught, so with no phone app the tap is
                    // silently ignored.
                    v.getContext().startActivity(callIntent);
                }catch (android.content.ActivityNotFoundException ex){
                }
            }
        });

        // Обработчик адреса для GPS-навигатора
        holder.addressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "geo:0,0?q=" asks a map app to search for the shown address. The text is
                    // URI-encoded, so spaces and commas survive; for example "ул. Ленина, 5"
                    // becomes a q value of percent-escaped characters.
                    String uri = "geo:0,0?q=" + Uri.encode(holder.addressText.getText().toString());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    v.getContext().startActivity(mapIntent);
                }catch (android.content.ActivityNotFoundException ex){
                }
            }
        });
    }

    //
    //      Вывод карточки АВР
    //
    public class ItemHolder extends RecyclerView.ViewHolder {

        // Таблица свойств АВР (дополнительная таблица)
        private View subItemView;
        /**
         * The views below are looked up once in the constructor and reused on every bind of this
         * holder.
         */
        private TextView addressText;
        private TextView jobcodeText;
        private TextView avrText;
        private TextView snText;
        private TextView problemText;
        private TextView clientText;
        private TextView deadlineText;
        private TextView phoneText;
        private ImageView addressIcon;
        /**
         * Public so the adapter can attach the speech click handler; its visibility is set only in
         * bindItem.
         */
        public ImageButton actionButton;

        // Таблица свойств АВР (выдвигаемая таблица установленного оборудования)
        private View additionalBackground;
        /**
         * These icons get colour and opacity from applyColors.
         */
        ImageView resTimeIcon;
        ImageView problemIcon;
        private ImageView contactsIcon;
        ImageView bookmarkIcon;
        /**
         * The expander shows a run, settings or arrow icon depending on whether the card is the
         * selected trip request, an arrived request or a plain one.
         */
        private ImageView expanderIcon;
        ImageView icon3;
        ImageView icon4;
        ImageView icon6;

        // Таблица свойств АВР (выдвигаемая таблица статуса АВР)
        private View checklistGuideView;
        ImageView statusIcon;
        TextView checklistText;

        /**
         * Besides its colour, this icon becomes a thumb-up in details mode for requests with
         * removed set to 1.
         */
        ImageView devAddrIcon;

        public ItemHolder(View itemView) {
            // Each view type equals the position, so this constructor runs at least once for every
            // position that is shown.
            super(itemView);

            // Таблица свойств АВР (дополнительная таблица)
            contactsIcon = (ImageView)itemView.findViewById(R.id.imDetails_Client_Contacts);
            expanderIcon = (ImageView) itemView.findViewById(R.id.itemExpander);
            addressText = (TextView) itemView.findViewById(R.id.itemAddress);
            avrText = (TextView) itemView.findViewById(R.id.item_AVR);
            snText = (TextView) itemView.findViewById(R.id.sub_item_SN);
            clientText = (TextView) itemView.findViewById(R.id.sub_item_Client);
            jobcodeText = (TextView) itemView.findViewById(R.id.sub_item_Jobcode);
            deadlineText = (TextView) itemView.findViewById(R.id.sub_item_Deadline);
            phoneText = (TextView) itemView.findViewById(R.id.sub_item_Phone);
            addressIcon = itemView.findViewById(R.id.imageView2);
            subItemView = itemView.findViewById(R.id.sub_item);

            // Таблица свойств АВР (выдвигаемая таблица установленного оборудования)
            devAddrIcon = (ImageView)itemView.findViewById(R.id.imDetails_Dev_Addr);
            additionalBackground = itemView.findViewById(R.id.background_item_act_additional_name);
            icon6 = (ImageView)itemView.findViewById(R.id.imageView6);
            icon3 = (ImageView)itemView.findViewById(R.id.imageView3);
            bookmarkIcon = (ImageView) itemView.findViewById(R.id.avr_bookmarkbtn);
            resTimeIcon = (ImageView) itemView.findViewById(R.id.imDetails_Res_Time);
            icon4 = (ImageView)itemView.findViewById(R.id.imageView4);
            actionButton = (ImageButton)itemView.findViewById(R.id.imageButton3);

            // Таблица свойств АВР (выдвигаемая таблица статуса АВР)
            checklistGuideView = itemView.findViewById(R.id.itemCheckListGuide);
            checklistText = (TextView) itemView.findViewById(R.id.sub_item_Checklist_text);
            statusIcon = itemView.findViewById(R.id.imDetails_Dev_Addr2);

            problemText = (TextView) itemView.findViewById(R.id.problem_desc);
            problemIcon = (ImageView) itemView.findViewById(R.id.problem_desc_icon);


            // Scaling happens only when holders are created, so a change of useTextScaler reaches
            // only holders made afterwards.
            if (TextScaler.useTextScaler != 0) {
                TextScaler.applyTextViewScale(addressText, true);
                TextScaler.applyTextViewScale(avrText, true);
                TextScaler.applyTextViewScale(checklistText, true);
                TextScaler.applyTextViewScale(snText, true);
                TextScaler.applyTextViewScale(clientText, true);
                TextScaler.applyTextViewScale(jobcodeText, true);
                TextScaler.applyTextViewScale(deadlineText, true);
                TextScaler.applyTextViewScale(phoneText, true);
                TextScaler.applyTextViewScale(problemText, true);
            }
        }

        //
        //      Вывод карточки АВР
        //
        private void bindItem(ServiceRequest item) {
            // The global all-cards-expanded flag wins over each request's own selected flag.
            boolean isExpanded = AppState.allCardsExpanded ? true : item.isSelected();
            subItemView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            addressText.setText(item.getDevAddr());
            avrText.setText(item.getAvrNo());
            snText.setText(item.getDevSerNo());
            clientText.setText(item.getClientName());
            jobcodeText.setText(item.getServType());
            problemText.setText(item.getProblemDesc());

            // The speaker button is made visible here but not hidden, so it keeps whatever
            // visibility the layout or an earlier bind gave it.
            if (AppState.tts == 1 && !isDetailsMode) actionButton.setVisibility(View.VISIBLE);

            // resTime 1 marks a request without a deadline and 0 an unknown one; any other value
            // is a timestamp and is formatted by AppState.
            if (item.resTime == 1) {
                deadlineText.setText("Бессрочная");
            } else if (item.resTime == 0) {
                deadlineText.setText("Непонятно");
            } else {
                deadlineText.setText(AppState.formatTimestamp(item.resTime, true));
            }
            // Set before the check below, so the text is present even while the row is hidden.
            phoneText.setText(item.getClientContacts());

            // The phone row is hidden when the contact is empty, the literal "null", or shorter
            // than 9 characters, and shown otherwise: a holder keeps its position, but after a
            // refresh another request may stand there.
            if (item.getClientContacts().equals("") || item.getClientContacts().equals("null") || (item.getClientContacts().length() < 9)) {
                phoneText.setVisibility(View.GONE);
                contactsIcon.setVisibility(View.GONE);
            } else {
                phoneText.setVisibility(View.VISIBLE);
                contactsIcon.setVisibility(View.VISIBLE);
            }

            // A rejected request shows "Отменена" in place of whatever deadline text was written
            // above.
            if (item.rejected != 0) {
                deadlineText.setText("Отменена");
            }

            // A bookmarked request gets the filled icon in red; otherwise the outline icon in the
            // accent colour.
            if (item.bookmark == 1) {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_black_24dp);
                bookmarkIcon.setColorFilter(TextScaler.getRedColor(context));
            } else {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
                bookmarkIcon.setColorFilter(TextScaler.getAccentColor(context));
            }

            // returnTime tells updateTimer what to show. 404 (the default: no deadline, or more
            // than two hours left) hides the guide row, 408 marks an overdue request, and any
            // other value is the deadline timestamp itself.
            long returnTime = 404;
            if ((item.resTime != 0) && (item.resTime != 1)) {
                // currentTime is refreshed per card, and updateTimer reuses it, so background and
                // countdown are computed from the same moment.
                currentTime = AppState.getCurrentTimestamp(context);
                long timeLeft = item.resTime - currentTime;
                // Example: timeLeft of -60000 gives red and code 408. 1800000 (30 minutes) gives
                // yellow. 5400000 (90 minutes) gives green. Both pass resTime on. 10800000 (3
                // hours) gives white and keeps 404.
                if (timeLeft < 0) {
                    int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                    if (themeMode == 0) {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_red_light);
                    } else {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_red_dark);
                    }
                    returnTime = 408;
                } else if ((timeLeft > 0) && (timeLeft <= 3600000)) {
                    int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                    if (themeMode == 0) {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_yellow_light);
                    } else {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_yellow_dark);
                    }
                    returnTime = item.resTime;
                } else if ((timeLeft > 3600000) && (timeLeft <= 7200000)) {
                    int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                    if (themeMode == 0) {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_green_light);
                    } else {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_green_dark);
                    }
                    returnTime = item.resTime;
                } else {
                    // Beyond two hours the card has a plain background and no countdown.
                    int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                    if (themeMode == 0) {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_white_light);
                    } else {
                        additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_white_dark);
                    }
                }
            } else {
                // Requests without a deadline (resTime 0 or 1) always get the gray background.
                int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                if (themeMode == 0) {
                    additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_gray_light);
                } else {
                    additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_gray_dark);
                }
            }
            // Called in both modes; updateTimer returns at once in details mode.
            updateTimer(returnTime);

            // The selected trip request and arrived requests (the latter only in short mode) get
            // green text and green icons. isAnyExpanded is cleared in these two branches only.
            if (item.getAvrId().equals(selectedAvrId)) {
                expanderIcon.setImageResource(R.drawable.ic_directions_run_black_24dp);
                applyColors(TextScaler.getGreenColor(context), 1, true, false);
                isAnyExpanded = false;
            } else if (expandedIds.contains(item.getAvrId()) && !isDetailsMode) {
                expanderIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                applyColors(TextScaler.getGreenColor(context), 1, true, false);
                isAnyExpanded = false;
            } else {
                // Plain cards show an up or down arrow for the expanded state. They use the
                // theme's default text colour, and with highlight true their icons take the accent
                // colour.
                expanderIcon.setImageResource(isExpanded ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);
                int themeMode = TextScaler.resolveThemeMode(context, AppState.theme);
                if (themeMode == 0) {
                    applyColors(context.getResources().getColor(R.color.kot_TextDefaultColor_light), 1, true, true);
                } else {
                    applyColors(context.getResources().getColor(R.color.kot_TextDefaultColor_dark), 1, true, true);
                }
            }

            // Details mode overrides the deadline colour and the expander icon chosen above. It
            // picks the light or dark background from AppState.theme directly.
            if (isDetailsMode) {
                if (AppState.theme == 0) {
                    additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_white_light);
                } else {
                    additionalBackground.setBackgroundResource(R.drawable.background_item_rounded_white_dark);
                }

                // Replaces the run or settings icon chosen above, so details mode only ever shows
                // the arrows.
                expanderIcon.setImageResource(isExpanded ? R.drawable.ic_arrow_drop_up_black_24dp : R.drawable.ic_arrow_drop_down_black_24dp);

                // Requests not flagged as removed (removed != 1) show the unsent status. The SMS
                // option is offered only when smsClose is 1, an SMS number is set and no SMS
                // has been generated yet.
                if (item.removed != 1) {
                    checklistGuideView.setVisibility(View.VISIBLE);
                    // The handler of a request bound before to this holder is cleared first.
                    checklistText.setOnClickListener(null);
                    // Example: with smsClose 1, an SMS number set and smsed 0, the text has two
                    // lines, the second inviting a tap; with smsed 1 the second line says the SMS
                    // was generated.
                    String statusMessage = "АВР не отправлена на сервер";
                    if ((AppState.smsClose == 1) && !AppState.smsNumber.equals("")) {
                        if (item.smsed == 0) {
                            statusMessage += "\nНажмите, чтобы отправить через SMS";
                            checklistText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The confirmation Snackbar needs the view R.id.mainlyaout in
                                    // the hosting activity; the send runs only when the user taps
                                    // its "ДА" action.
                                    Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.mainlyaout), "Вы уверены что хотите отправить АВР через СМС?", Snackbar.LENGTH_LONG);
                                    snackbar.setBackgroundTint(TextScaler.getPrimaryDarkColor(context));
                                    snackbar.setAction("ДА", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // prepareAvrMessage prepares the message and sendPreparedSms
                                            // sends it. Each failure gets its own error toast.
                                            // smsed is stored as 1 only after both steps succeed.
                                            SmsSender smsSender = new SmsSender(context, AppState.smsNumber);
                                            if (smsSender.prepareAvrMessage(item.getAvrId())) {
                                                if (smsSender.sendPreparedSms()) {
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("smsed", 1);
                                                    // The database row and item.smsed are updated, and
                                                    // the status text offers no second SMS.
                                                    new OctopusWriter(context).updateRows("avr_active", "avr_id", item.getAvrId(), cv);
                                                    // Updating the item in memory makes later binds show
                                                    // the "generated" line instead of the prompt without
                                                    // reloading.
                                                    item.smsed = 1;
                                                    checklistText.setOnClickListener(null);
                                                    new CustomToast(activity, "Информация", "SMS сгенерирована. Процесс отправки вы можете увидеть в Сообщениях вашего устройства").showSuccess(true);
                                                    // The text is set directly because the row is not
                                                    // rebound after sending.
                                                    checklistText.setText("АВР не отправлена на сервер\nSMS сгенерировано");
                                                } else {
                                                    new CustomToast(activity, "Ошибка", "Ошибка отправки SMS").showDanger(true);
                                                }
                                            } else {
                                                new CustomToast(activity, "Ошибка", "Ошибка генерации SMS").showDanger(true);
                                            }
                                        }
                                    });
                                    snackbar.show();
                                }
                            });
                        } else {
                            statusMessage += "\nSMS сгенерировано";
                        }
                    }
                    checklistText.setText(statusMessage);
                    // The no-internet icon goes with the unsent status in every case of this
                    // branch.
                    statusIcon.setImageResource(R.drawable.ic_signal_cellular_connected_no_internet_1_bar_black_24dp);

                } else {
                    // Requests with removed set to 1 show the checklist reminder only when
                    // filterMode is 1 and piCode is 1; otherwise the guide row is hidden.
                    if ((filterMode == 1) && (item.piCode == 1)) {
                        checklistGuideView.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_pi_icon);
                        checklistText.setText("Заполните чеклист ОМЕГАТЕХ");
                    } else {
                        checklistGuideView.setVisibility(View.GONE);
                        // The thumb-up goes on devAddrIcon, not on statusIcon, and any SMS handler
                        // left from an earlier bind is removed.
                        devAddrIcon.setImageResource(R.drawable.ic_thumb_up_black_24dp);
                        checklistText.setOnClickListener(null);
                    }
                }
                // Details mode hides bookmarks; this bind does not make them visible again.
                bookmarkIcon.setVisibility(View.GONE);
            }
        }

        //  Вывод таймера
        private void updateTimer(long returnTime) {
            // In details mode the guide row belongs to the send status set in bindItem, so the
            // timer must not overwrite it.
            if (isDetailsMode) return;
            // Deadline markers 0 and 1 show no timer and leave the row untouched.
            if ((returnTime == 0) || (returnTime == 1)) return;
            int timerColor = TextScaler.getRedColor(context);
            // Values above 10000 are deadline timestamps; the small codes 404 and 408 fall to the
            // else branch.
            if (returnTime > 10000) {
                long diff = returnTime - currentTime;
                // Minutes come from integer division. Example: diff 5460000 gives 91 minutes,
                // which is over 90, so the method returns and leaves the row as it was; diff
                // 5400000 gives 90 and the timer is shown.
                boolean limitExceeded = diff / (1000 * 60) > 90;
                // Green cards with 91 to 120 minutes left therefore get their colour but no
                // countdown text.
                if (limitExceeded) return;
                // With the checker disabled, the raw millisecond difference is appended after the
                // minutes.
                if (SecurityChecker.disabled) {
                    checklistText.setText("Осталось: " + diff / (1000 * 60) + " мин " + diff);
                } else {
                    checklistText.setText("Осталось: " + diff / (1000 * 60) + " мин");
                }
                // Thirty minutes or more shows in the accent colour, less in red. Example: diff
                // 1200000 gives "Осталось: 20 мин" in red.
                if (diff / (1000 * 60) >= 30) {
                    timerColor = TextScaler.getAccentColor(context);
                }
                checklistText.setTextColor(timerColor);
                statusIcon.setColorFilter(timerColor);
            } else {
                // Code 404 hides the guide row. Only 408 reaches the overdue text, which uses the
                // primary text colour.
                if (returnTime != 408) {
                    checklistGuideView.setVisibility(View.GONE);
                    return;
                }
                timerColor = TextScaler.getPrimaryTextColor(context);
                checklistText.setText("Просрочено");
                checklistText.setTextColor(timerColor);
                statusIcon.setColorFilter(timerColor);
            }
            // Reached only for a countdown of at most 90 minutes or an overdue request.
            checklistGuideView.setVisibility(View.VISIBLE);
        }

        //  Стилизация элементов карточки АВР - коды цветов
        private void applyColors(int textColor, float opacity, boolean darkBackground, boolean highlight) {
            // Phone text and contacts icon are reset to green at full opacity first; the
            // non-highlight branch below may still change the phone text's opacity.
            phoneText.setTextColor(TextScaler.getGreenColor(context));
            phoneText.setAlpha(1.0F);
            contactsIcon.setColorFilter(TextScaler.getGreenColor(context));
            contactsIcon.setAlpha(1.0F);
            // Text colour and opacity go to every text field except the phone.
            problemText.setTextColor(textColor);
            deadlineText.setTextColor(textColor);
            addressText.setTextColor(textColor);
            avrText.setTextColor(textColor);
            snText.setTextColor(textColor);
            clientText.setTextColor(textColor);
            jobcodeText.setTextColor(textColor);
            deadlineText.setAlpha(opacity);
            addressText.setAlpha(opacity);
            avrText.setAlpha(opacity);
            snText.setAlpha(opacity);
            clientText.setAlpha(opacity);
            jobcodeText.setAlpha(opacity);
            problemText.setAlpha(opacity);
            // bindItem passes darkBackground true in each call, so the address icon normally takes
            // textColor. With false, the icons would get the accent colour at full opacity and the
            // address icon would turn orange.
            if (!darkBackground) {
                textColor = context.getResources().getColor(R.color.colorAccent_light);
                addressIcon.setColorFilter(context.getResources().getColor(R.color.colorOrange));
                opacity = 1.0F;
            } else {
                addressIcon.setColorFilter(textColor);
            }
            // Selected and arrived cards pass highlight false, so their icons follow the green
            // text colour. Plain cards pass true and get accent icons, which also replaces the
            // address icon filter set just above.
            if (!highlight) {
                problemIcon.setColorFilter(textColor);
                icon6.setColorFilter(textColor);
                icon3.setColorFilter(textColor);
                devAddrIcon.setColorFilter(textColor);
                resTimeIcon.setColorFilter(textColor);
                icon4.setColorFilter(textColor);
                expanderIcon.setColorFilter(textColor);
                icon6.setAlpha(opacity);
                icon3.setAlpha(opacity);
                devAddrIcon.setAlpha(opacity);
                resTimeIcon.setAlpha(opacity);
                icon4.setAlpha(opacity);
                addressIcon.setAlpha(opacity);
                phoneText.setAlpha(opacity);
                expanderIcon.setAlpha(opacity);
            } else {
                int accentColor = TextScaler.getAccentColor(context);
                problemIcon.setColorFilter(accentColor);
                addressIcon.setColorFilter(accentColor);
                icon6.setColorFilter(accentColor);
                icon3.setColorFilter(accentColor);
                devAddrIcon.setColorFilter(accentColor);
                resTimeIcon.setColorFilter(accentColor);
                icon4.setColorFilter(accentColor);
                expanderIcon.setColorFilter(accentColor);
            }
        }
    }

    //
    //      Обновление данных списка
    //
    public void refresh() {
        // Выборка текущей АВР и списка расширенных АВР
        selectedAvrId = dataStore.getTripControl().avrId;
        // Both the selected id and the expanded list must be loaded before orderByTrip, which takes
        // them as inputs.
        expandedIds = dataStore.getArrivedUnfinishedAvrIds();

        // Обновление элементов списка
        items = new DeviceInfo(context).orderByTrip(items, expandedIds, selectedAvrId);
        // The clock is read again before the full rebind so that every card starts from the same
        // moment.
        currentTime = AppState.getCurrentTimestamp(context);
        // A full rebind is needed because orderByTrip may have moved any request to any position.
        notifyDataSetChanged();
    }

    //
    //      Получение карточки АВР
    //
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_act, parent, false));
    }

    //
    //      Количество данных в списке
    //
    @Override
    public int getItemCount() {
        // A null list is reported as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    //
    //      Идентификатор позиции АВР в списке
    //
    @Override
    public long getItemId(int position) {
        // After a refresh reorders the list, the id at a position may belong to a different
        // request.
        return position;
    }

    //
    //      Тип представления
    //
    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means the pool only hands a holder back to the same
        // position, so each position has its own holder.
        return position;
    }
}

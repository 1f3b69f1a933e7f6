/*
 * Runs one replication pass for each intent it receives, as a foreground IntentService.
 * onHandleIntent guards the pass with the shared isReplicationBlocked flag. It then calls
 * prepareServerList, initialize and synchronize in that order, and always calls finish afterwards.
 * The order matters: fillSettingsFromConfiguration reads server 0, which prepareServerList stores,
 * and synchronize uses the client and database manager that initialize creates. finish saves the
 * timing and byte counts and posts an error or new-document notification. It then releases the
 * flag and publishes whether autoreplication must be restarted because its parameters changed
 * during the pass.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbManager;
import ZallaTia.Replication.ReplicationClient;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationSettings;
import ZallaTia.Replication.ReplicationState;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class SynchronizationService extends IntentService
{
    private final static String TAG = "AutoReplicationService";
    /**
     * This is static, so every pass run in the same process passes the same session id to
     * ReplicationClient.start.
     */
    private final static UUID CURRENT_SESSION_LOG_ID = UUID.randomUUID();

    private ReplicationClient mReplicationClient = null;
    private DbManager mDbManager = null;
    private ReplicationSettings mSettings = null;
    private final ISynchronizationServerManager mSynchronizationServerManager = new SynchronizationServerManager();
    /**
     * Set at the start of onHandleIntent and read by endSynchronize as the start time stored in
     * SynchInfo.
     */
    private Calendar mReplicationStartDate;
    /**
     * Captured when the service object is constructed. Only createNotificationChannel uses it, to
     * reach the NotificationManager.
     */
    private WaproMobileApplication application = Application.getInstance().getApplication();

    private SynchInfoRepository mSyncInfoRepository;
    /**
     * This snapshot and the next are taken when the service is constructed.
     * checkIfAutoreplicationRestartRequired compares them with the values after the dictionary is
     * reloaded, so a change that arrives during the pass is detected.
     */
    private final int tempReplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
    private final int tempReplicationInterval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);

    public SynchronizationService()
    {
        super("SynchronizationService");
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again. The blocked-flag check below then decides whether it runs.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        // A pass runs only when the flag holds false. If the flag is true, or has no value yet,
        // the service stops without replicating.
        if(WaproMobileApplication.isReplicationBlocked().getValue() != null && !(Boolean) WaproMobileApplication.isReplicationBlocked().getValue())
        {
            mReplicationStartDate = new GregorianCalendar();

            // The flag is raised before any work, so other triggers see the pass as running.
            // finish lowers it again.
            WaproMobileApplication.isReplicationBlocked().postValue(true);

            showNotification();
            try
            {
                prepareServerList();
                initialize();
                synchronize();
            }
            finally
            {
                // The finally block makes finish run even if a setup step throws. The flag is
                // therefore released and the result recorded.
                finish();
            }
        }
        else
        {
            this.stopSelf();
        }
    }


    private void checkIfAutoreplicationRestartRequired()
    {

        // The cached parameters are reloaded first. Without this, ParameterManager would return
        // the same values as the constructor snapshot, and a change would never be seen.
        Application.getInstance().getApplication().reloadCachedDictionary();

        // jeśli zmienił się tryb replikacji to zmienił ustawienia i trzeba ją wystartować ponownie

        if( tempReplicationMode != ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1))
        {
            Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE CHANGED return true");
            WaproMobileApplication.isReplicationRestartRequired().postValue(true);
            return;
        }
        else
        {
            // The interval is compared only when the captured mode is 2. Under any other mode an
            // interval change alone does not ask for a restart.
            if(tempReplicationMode == 2)
            {
                if(tempReplicationInterval != ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0))
                {
                    Log.i(TAG, "checkIfAutoreplicationRestartRequired: MODE by console, interval changed");
                    WaproMobileApplication.isReplicationRestartRequired().postValue(true);
                    return;
                }
            }
        }

        // Reached only when neither check found a change. Every path therefore posts a value, true
        // or false, to isReplicationRestartRequired.
        WaproMobileApplication.isReplicationRestartRequired().postValue(false);
    }

    private void finish()
    {
        // The client's info carries the final state and byte counts. The state stays NotStarted if
        // synchronize failed before the client started.
        ReplicationInfo replicationInfo = mReplicationClient.getInfo();

        try
        {
            // A failure to save the replication record is only printed, so the notification and
            // flag release below still happen.
            endSynchronize(replicationInfo.getState(), replicationInfo.getBytesReceived(), replicationInfo.getBytesSent());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }


        // Any state other than Ok becomes an error notification. Its text is the message from
        // getErrorText followed by the state's numeric value in parentheses.
        if(!replicationInfo.getState().equals(ReplicationState.Ok))
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "replicationNotificationChannel")
                    .setSmallIcon(R.drawable.ico_error)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentTitle("WAPRO Mobile")
                    .setContentText(getErrorText(replicationInfo.getState()) + " (" + replicationInfo.getState().getValue() + ")")
                    .setAutoCancel(false);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // This uses notification id 0, the same id as the new-document notification, so each
            // one replaces the other. It stays visible because auto-cancel is off.
            notificationManager.notify(0, builder.build());
        }
        else if(Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
        {
            try
            {
                // Only a successful pass in the MobileStorekeeper variant checks for newly
                // received documents.
                ShowPushNotificationsIfExist();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        WaproMobileApplication.isReplicationBlocked().postValue(false);

        // This runs after the flag is released, so a restart request is posted only once the pass
        // is marked as finished.
        checkIfAutoreplicationRestartRequired();
    }

    /**
     * Pokaż powiadomienie, że do maga przyszedł nowy dokument
     */
    private void ShowPushNotificationsIfExist() throws Exception
    {
        WaproMobileApplication wms = Application.getInstance().getApplication();

        DocumentRepository documentRepository = new DocumentRepository(null);
        // Counts documents in the KReceivedForEdit status. A count of zero posts nothing.
        int newWaitingDocumentsCount = documentRepository.countDocumentByStatus(DocumentStatus.KReceivedForEdit.getValue());

        if(newWaitingDocumentsCount > 0)
        {
            // Channel "1" must exist before the notification below is posted on it on API 26 and
            // later.
            createNotificationChannel(wms);

            Intent toWarehouseDocument = wms.getIntent(WindowType.WarehouseDocument, false);


            // FLAG_UPDATE_CURRENT updates the extras of an existing pending intent for the same
            // target, which has request code 0. FLAG_IMMUTABLE stops the receiver from changing
            // it.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, toWarehouseDocument, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "1")
                    .setSmallIcon(R.drawable.app_ico)
                    .setContentTitle("Dokumenty do weryfikacji - " + String.valueOf(newWaitingDocumentsCount))
                    .setContentText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz.")
                    .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText("Pobrane nowe dokumenty do weryfikacji - zweryfikuj teraz."))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            notificationManager.notify(0, builder.build());
        }
    }

    private void createNotificationChannel(WaproMobileApplication application)
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String id = "1";

            CharSequence name = "CharSequenceName";
            String description = "Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = this.application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification()
    {
        Log.i(TAG, "onHandleIntent: ");
        Notification notification = new NotificationCompat.Builder(this, "replicationNotificationChannel")
                .setContentTitle("WAPRO Mobile")
                .setContentText("Trwa replikacja")
                .setSmallIcon(R.drawable.ic_wapro_mono)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setNotificationSilent()
                .build();

        // The pass runs as a foreground service with this silent notification under id 1. That id
        // differs from id 0, which the result notifications use.
        startForeground(1, notification);
    }

    private void initialize()
    {
        Log.i(TAG, "initialize: ");


        // The client is created before the database manager lookup. finish can then still read its
        // info if the lookup below fails.
        mReplicationClient = new ReplicationClient(getApplicationContext());

        try
        {
            // If this lookup throws, mDbManager stays null. synchronize then fails when it opens
            // the connection, and that failure is caught there.
            mDbManager = DataBaseManager.getInstance(getApplicationContext()).getDbManager(Configuration.getDatabaseName());

        }catch (Exception e)
        {
            e.printStackTrace();

        }

        mSettings = new ReplicationSettings();
        // fillSettingsFromConfiguration depends on the server list already stored by
        // prepareServerList.
        fillSettingsFromConfiguration(mSettings);
        try
        {
            // A failure here leaves the repository null. saveReplicationInfo then creates it again
            // when the result is saved.
            mSyncInfoRepository = new SynchInfoRepository(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The database connection is opened before beforeReplication(), which runs SQL through it.
     * Failures are printed. One before the client starts, such as no database manager from
     * initialize(), leaves the state NotStarted, which finish() reports as an error.
     */
    public void synchronize()
    {

        try
        {
            //otworzenie bazy
            mDbManager.getDbConnector().open();
            //Execute client
            beforeReplication();

            // start runs with the settings filled by initialize and the process-wide session id.
            // Its outcome is read in finish through getInfo.
            mReplicationClient.start(mSettings, CURRENT_SESSION_LOG_ID);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void prepareServerList()
    {
        SynchronizationServerHost serverHost = new SynchronizationServerHost();
        // The single configured server address is used both as the host name and as the IP.
        serverHost.setHost(Configuration.getReplicationServerAddress());
        serverHost.setIp(Configuration.getReplicationServerAddress());
        serverHost.setPort(Configuration.getReplicationServerPort());

        Log.i(TAG, "makeServerList. setHost " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setIp " + Configuration.getReplicationServerAddress());
        Log.i(TAG, "makeServerList. setPort " + Configuration.getReplicationServerPort());

        List<SynchronizationServerHost> listHosts = new ArrayList<SynchronizationServerHost>();
        SynchronizationServerInfo synchronizationServerInfo = new SynchronizationServerInfo();
        List<SynchronizationServerInfo> serverList = new ArrayList<SynchronizationServerInfo>();

        listHosts.add(serverHost);

        synchronizationServerInfo.setHostsList(listHosts);
        synchronizationServerInfo.setLanguageType(LanguageType.Polish);
        synchronizationServerInfo.setName("SynchronizationReceiver");

        serverList.add(synchronizationServerInfo);

        // The one entry built here is what fillSettingsFromConfiguration later reads as server 0.
        // This method must therefore run before initialize.
        mSynchronizationServerManager.setServers(serverList);
        mSynchronizationServerManager.save();
    }


    @SuppressWarnings("ConstantConditions")
    private void beforeReplication()
    {
        try
        {
            // The updates run only when the query yields 1, that is, when the latest
            // LastSynchDateBegin in SynchInfo differs from the 1970-01-01 timestamp. The cast
            // assumes the helper returns an Integer.
            if (((Integer) DatabaseQueryHelper.ExecuteScalar("SELECT max( LastSynchDateBegin ) != strftime( '%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo")) == 1)
            {
                // Moves KIncorrect documents back to KNew when their customer already has a KNew
                // document or financial document.
                DatabaseQueryHelper.ExecuteUpdate(
                        "UPDATE dbo_Document " +
                                "SET Status=" + DocumentStatus.KNew.getValue() + " " +
                                "WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                                "AND CustomerId IN (SELECT CustomerId " +
                                "FROM dbo_Document " +
                                "WHERE Status=" + DocumentStatus.KNew.getValue() + " " +
                                "UNION SELECT CustomerId FROM dbo_FinancialDocument " +
                                "WHERE Status=" + DocumentStatus.KNew.getValue() + ")");

                // This runs after the first statement, so its subquery also sees documents that
                // statement has just made KNew. For example, a customer's incorrect document reset
                // above makes that customer's incorrect financial documents qualify here too.
                DatabaseQueryHelper.ExecuteUpdate(
                        "UPDATE dbo_FinancialDocument " +
                                "SET Status=" + DocumentStatus.KNew.getValue() + " " +
                                "WHERE Status=" + DocumentStatus.KIncorrect.getValue() + " " +
                                "AND CustomerId IN (SELECT CustomerId " +
                                "FROM dbo_Document " +
                                "WHERE Status=" + DocumentStatus.KNew.getValue() + " " +
                                "UNION SELECT CustomerId FROM dbo_FinancialDocument " +
                                "WHERE Status=" + DocumentStatus.KNew.getValue() + ")");
            }
        }
        catch (Exception e)
        {
            // A failure here goes to ExceptionHandler, not up to synchronize. The replication
            // client still starts afterwards.
            ExceptionHandler.handleException(e);
        }
    }

    private void fillSettingsFromConfiguration(ReplicationSettings settings)
    {
        Log.i(TAG, "fillSettingsFromConfiguration: ");

        ApplicationContext appContext = ApplicationContext.getInstance();
        ApplicationInfo applicationInfo = appContext.getApplicationInfo();

        if (applicationInfo == null)
        {
            // An empty ApplicationInfo stands in when none is set, so the service login and login
            // read below come from a default object.
            applicationInfo = new ApplicationInfo();
        }

        settings.setAppName(Configuration.getApplicationName());

        settings.setAppId(Configuration.getApplicationId());
        settings.setAppVersionName(Configuration.getApplicationVersionName());
        settings.setAppVersionId(Configuration.getApplicationVersionId());
        // getLicenceKey builds a new value on every call, so each pass sends a different device
        // number.
        settings.setDeviceNumber(getLicenceKey());
        settings.setReplicationType(1);

        ReplicationPref userPreferences = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());

        settings.setLogin(userPreferences.getLogin());
        // The stored password is decrypted with the preferences' own key, then encrypted again
        // with encryptPassword together with the system id, before it is sent.
        settings.setPassword(ValueEncoder.encryptPassword(userPreferences.decryptValue(userPreferences.getPassword()), userPreferences.getSystemId()));
        settings.setDataTransferProtocolVersion(Configuration.getDataTransferProtocolVersion());
        settings.setCommunicationProtocolVersion(Configuration.getCommunicationProtocolVersion());

        settings.setReceiveTimeout(Configuration.getConnectionTimeout());
        settings.setSendTimeout(Configuration.getConnectionTimeout());
        settings.setType(Configuration.getReplicationCommunicationType());

        // The script version name is taken from Configuration only when Updater reports the
        // current script. Otherwise Updater supplies the older version name.
        if (Updater.isActualScriptVersion())
        {
            settings.setScriptVersionName(Configuration.getScriptVersionName());
        }
        else
        {
            settings.setScriptVersionName(Updater.getOldScriptVersion());
        }

        settings.setServiceLogin(applicationInfo.getServiceLogin());
        settings.setCodeVersionName(Configuration.getCodeVersionName());
        settings.setConnectionQuality(1);
        String synchronizationAddress = mSynchronizationServerManager.getServer(0).getName();

        settings.setAddress(Configuration.getReplicationServerAddress());
        settings.setPort(Configuration.getReplicationServerPort());
        // The boolean from isUserContextChanged is sent as 1 for changed and 0 for unchanged.
        settings.setIsUserContextChanged(isUserContextChanged(applicationInfo.getLogin(),applicationInfo.getServiceLogin(), synchronizationAddress) ? 1 : 0);
        settings.setOsNumber(Configuration.getOsNumber());
    }

    private String getLicenceKey()
    {
        // The list holds the twelve distinct values 1 to 12. Shuffling it makes the digits
        // appended below a random sequence with no repeated pairs.
        final List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list.add(7);
        list.add(8);
        list.add(9);
        list.add(10);
        list.add(11);
        list.add(12);
        Collections.shuffle(list);
        String m_lKey = "";
        GregorianCalendar calendar = new GregorianCalendar();
        // The key starts with the hour and minute as two zero-padded digits each. For example,
        // 09:05 gives "0905".
        m_lKey += String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        m_lKey += String.format("%02d", calendar.get(Calendar.MINUTE));

        Random random = new Random();
        // nextInt(9) + 2 gives 2 to 10 pairs, which never exceeds the 12 list entries. For
        // example, at 09:05 with 3 pairs and the shuffle starting 7, 12, 1, the key is
        // "0905071201".
        int lenght = random.nextInt(9) + 2;

        for(int i = 0; i < lenght; i++)
        {
            m_lKey += String.format("%02d", list.get(i));
        }
        return  m_lKey;
    }

    private boolean isUserContextChanged(String login, String serviceLogin, String synchronizationAddress)
    {
        UserPreferences userPreferences = UserPreferences.getInstance();
        String prevLogin = userPreferences.getPreviousLogin();
        String prevSystemAddress = userPreferences.getPreviousSystemAddress();
        // A non-empty service login takes precedence over the plain login.
        String userLogin = (serviceLogin != null && !serviceLogin.isEmpty()) ? serviceLogin : login;
        boolean isChanged = false;

        // If no previous login or previous address has been stored, the context is reported as
        // unchanged. A change is reported only when both exist and either one differs. For
        // example, "anna" against a previous "jan" with the same address returns true.
        if (prevLogin != null && prevSystemAddress != null)
        {
           boolean loginChange = !prevLogin.equals(userLogin);
           boolean adressChange = !prevSystemAddress.equals(synchronizationAddress);
           isChanged =  loginChange || adressChange;
        }

        return isChanged;
    }

    private void saveReplicationInfo(Date startDate, Date endDate, int bytesSent, int bytesReceived,
            int endSynchroState) throws Exception
    {
        Log.i(TAG, "saveReplicationInfo");
        // The repository is created lazily here in case initialize failed to create it.
        if(mSyncInfoRepository == null)
        {
            mSyncInfoRepository = new SynchInfoRepository(null);
        }
        mSyncInfoRepository.updateReplicationInfo(startDate, endDate, bytesSent, bytesReceived, endSynchroState, true);
    }

    private void endSynchronize(ReplicationState state, int bytesReceived, int bytesSent) throws Exception
    {
        Log.i(TAG, "endSynchronize: " + state.getValue());

        GregorianCalendar replicationEndDate = new GregorianCalendar();
        // finish passes bytes received before bytes sent. This call passes them on in the order
        // saveReplicationInfo declares, sent first. The stored state is the state's numeric value.
        saveReplicationInfo(mReplicationStartDate.getTime(), replicationEndDate.getTime(), bytesSent, bytesReceived, state.getValue());
    }

    private String getErrorText(ReplicationState state)
    {
        Resources res = getResources();
        int resourceId;

        switch (state)
        {
            case ConnectionError:
                resourceId = R.string.ConnectionError;
                break;
            case SqlError:
                resourceId = R.string.DatabaseError;
                break;
            case AuthenticationError:
                resourceId = R.string.AuthenticationError;
                break;
            // Both spellings of each of these states map to one shared message.
            case ApplicationVersionUnsupported2:
            case ApplicationVersionUnsupported:
                resourceId = R.string.ApplicationVersionUnsupported;
                break;
            case UserBreakError:
                resourceId = R.string.UserBreakError;
                break;
            case ComunicationError:
            case CommunicationError:
                resourceId = R.string.ComunicationError;
                break;
            case RemoveTriggersError:
                resourceId = R.string.RemoveTriggersError;
                break;
            case RestoreTriggersError:
                resourceId = R.string.RestoreTriggersError;
                break;
            case TimeOutError:
                resourceId = R.string.TimeOutError;
                break;
            case ScriptReturnNoData:
                // A ScriptReturnNoData state becomes a role-mismatch message that depends on the
                // application variant. Any other variant gets the generic system error.
                if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                {
                    resourceId = R.string.UserRoleNotCompatibleStorekeeper;
                }
                else if (Variant.getVariant() == ApplicationVariant.MobileTrader)
                {
                    resourceId = R.string.UserRoleNotCompatibleTrader;
                }
                else
                {
                    resourceId = R.string.SystemError;
                }
                break;
            case UnknownDataProtocol:
            case UnknownCommunicationProtocol:
            case UnknownCommandType:
            case NoScriptForEvent:
            case IllegalArgumentCount:
            case IllegalArgumentType:
            case IncorrectClientRequest:
            case CommunicationProtocolError:
            case SystemError:
            case LogicalServerError:
            case ComunicationTypeError:
            case ProviderTypeError:
            case DataTransferProtocolVersionError:
            case CommunicationProtocolVersionError:
                resourceId = R.string.SystemError;
                break;
            case AfterUploadError:
                resourceId = R.string.SynchStateSetError;
                break;
            case AfterDownloadError:
                resourceId = R.string.SynchDateSetError;
                break;
            case DatabaseError:
                resourceId = R.string.DbError;
                break;
            case BadResponseError:
                resourceId = R.string.BadResponseError;
                break;
            case DeviceUnknown:
                resourceId = R.string.DeviceUnknown;
                break;
            case DeviceNotRegistered:
                resourceId = R.string.DeviceNotRegistered;
                break;
            case UserNotRegistered:
                resourceId = R.string.UnregisteredUser;
                break;
            case PermissionDenied:
                resourceId = R.string.NoApplicationPermission;
                break;
            case Warning:
                resourceId = R.string.Warning;
                break;
            case DemoVersionEndError:
                resourceId = R.string.DemoVersionEndError;
                break;
            case NoProperLicence:
                resourceId = R.string.NoProperLicence;
                break;
            case LicenseAmountOverrunError:
                resourceId = R.string.LicenseAmountOverrunError;
                break;
            case CentralApplicationVersionError:
                resourceId = R.string.CentralApplicationVersionError;
                break;
            // Any state not listed here, including Ok, falls back to the OtherError text.
            default:
                resourceId = R.string.OtherError;
                break;
        }
        return res.getString(resourceId);
    }
}

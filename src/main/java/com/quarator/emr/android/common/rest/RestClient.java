/*
 * Wraps the server's REST API in static, blocking calls built on one shared Retrofit RestAdapter,
 * so callers get a RestResult back instead of an exception. The adapter is built once when the
 * class loads. Its request interceptor reloads the saved session from the file cache on every
 * request and adds identity and client headers. Each public method creates a service proxy for one
 * API interface, runs the call on the calling thread, and stores the reply as either a single
 * entity or a list. On a RetrofitError a method marks the result failed and sets its own fallback
 * message id. handleError may then replace that id with a more specific one taken from the network
 * cause, the HTTP status or the server's error body, and for three codes it marks the result
 * successful again.
 */
package com.quarator.emr.android.common.rest;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.R;
import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.entity.AppVersion;
import com.quarator.emr.android.common.entity.AvatarImageUrl;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.entity.CalendarEvent;
import com.quarator.emr.android.common.entity.DoctorFilter;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Feedback;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.entity.LoginResult;
import com.quarator.emr.android.common.entity.NotificationTask;
import com.quarator.emr.android.common.entity.PatientBase;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.PatientLatestData;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.Prescription;
import com.quarator.emr.android.common.entity.PushNotificationInfo;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.entity.Session;
import com.quarator.emr.android.common.entity.SyncTime;
import com.quarator.emr.android.common.entity.User;
import com.quarator.emr.android.common.entity.UserAudit;
import com.quarator.emr.android.common.entity.UserAuditResult;
import com.quarator.emr.android.common.entity.UserLatestData;
import com.quarator.emr.android.common.util.FileCache;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.mime.TypedFile;

/**
 * Holds no instance state: every member is static and all calls share the adapter below. The class
 * therefore works as a facade to call, not an object to construct.
 */
public class RestClient {

    /**
     * Built in the static block and read back through getRestAdapter on each call. Because it is
     * public and not final, code elsewhere may assign another adapter, and every later call here
     * will use that one.
     */
    public static RestAdapter restAdapter;

    /**
     * Runs for every request sent through the adapter, so the headers reflect the session file as
     * it stands at send time, with no rebuild needed when the stored session changes between
     * calls.
     */
    static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Reading the file on each request costs one disk read per call but keeps no session
            // in memory. When the file is missing, empty or unparsable this yields null.
            Session session = getSessionFromFile();
            // Without a session the request still goes out, carrying only the role and app_type
            // headers.
            if (session != null) {
                // The numeric user id is sent as decimal text; for example, a userId of 42 becomes
                // the header value "42".
                request.addHeader("id", Long.toString(session.getUserId()));
                request.addHeader("session_id", session.getSessionId());
            }

            request.addHeader("role", BykConfiguration.getInstance().getClientType().toLowerCase(Locale.US));
            // Read from configuration at send time, like role, so each request picks up the value
            // current when it is sent.
            request.addHeader("app_type", BykConfiguration.getInstance().getAppType().toLowerCase(Locale.US));
        }
    };

    static {
        // Set before the client below is built, so a client that reads this property at start-up
        // sees keep-alive disabled. The property is process-wide and also reaches other HTTP code
        // in the app.
        System.setProperty("http.keepAlive", "false");
        // The endpoint is resolved only once, here. Setting byk.api.url after the class has loaded
        // does not redirect the existing adapter, so the property must be set before RestClient is
        // first used.
        OkHttpClient client = getOKHttpClient();
        restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(client))
                .setEndpoint(getApiUrl())
                .build();
    }

    /**
     * Rereads the property on every call, so it can differ from the URL the adapter was built with
     * if byk.api.url changed after class load; it falls back to the built-in default when the
     * property is unset.
     */
    public static String getApiUrl() {
        return System.getProperty("byk.api.url", "https://api.example/rest");
    }

    /**
     * Returns null rather than throwing, so the interceptor can treat a missing or broken session
     * file as no session at all.
     */
    private static Session getSessionFromFile() {
        Session session = null;
        // The file is expected to hold the session as JSON on its first line; anything after that
        // line is ignored.
        String fileName = FileCache.getInstance().getSessionConfigFilePath();

        try {
            FileInputStream fis = new FileInputStream(fileName);
            // The inner try closes the stream even when reading or parsing fails. Closing fis is
            // enough because the readers only wrap this stream and are not closed separately.
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                // For an empty file readLine returns null, and Gson returns null for a null
                // string, so session stays null.
                String jsonStr = br.readLine();
                Gson gson = new Gson();
                session = gson.fromJson(jsonStr, Session.class);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, an I/O error or malformed JSON, is only
            // printed. The method then returns whatever session holds: null, unless parsing had
            // already finished and only the close failed.
            e.printStackTrace();
        }

        return session;
    }

    /**
     * Every call goes through this accessor, so replacing the restAdapter field changes the
     * adapter used by all later calls.
     */
    private static RestAdapter getRestAdapter() {
        return restAdapter;
    }

    /**
     * Returns a fresh client with OkHttp's defaults; it is called once, from the static block.
     */
    private static OkHttpClient getOKHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Logs a user in through UserInterface and stores the LoginResult as the result's entity. On a
     * RetrofitError the fallback message is login_fail, which handleError may replace, for example
     * with network_fail on a refused connection.
     */
    public static RestResult login(User.LoginUser loginUser) {
        RestResult restResult = new RestResult();

        try {
            // Retrofit builds a new proxy for the interface on each create call. The request then
            // runs synchronously on this thread, so this must not run on Android's main thread,
            // which rejects network I/O.
            UserInterface service = getRestAdapter().create(UserInterface.class);
            LoginResult loginUserResult = service.loginUser(loginUser);
            restResult.setRestEntity(loginUserResult);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            // Set before handleError so that it survives as the message when no more specific
            // cause or server code is found.
            restResult.setMsgID(R.string.login_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Registers a user via UserInterface.registerByPhonecell and keeps the server's Result as the
     * entity; register_fail is the fallback message.
     */
    public static RestResult registerUser(User.RegisterUser user) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            Result registerResult = service.registerByPhonecell(user);
            restResult.setRestEntity(registerResult);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.register_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Changes a user's password using a PIN through UserInterface. The fallback changepwd_fail is
     * shared with the old-password variant below, so only a server code or a network cause tells
     * the two failures apart in the message.
     */
    public static RestResult changePasswordWithPin(User.UserSecure user) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            Result result = service.changePasswordWithPin(user);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.changepwd_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Same flow as the PIN variant, but it calls the old-password endpoint with the same
     * User.UserSecure body type.
     */
    public static RestResult changePasswordWithOldpassword(User.UserSecure user) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            Result result = service.changePasswordWithOldpassword(user);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.changepwd_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Requests a PIN for the given PinGeneration from UserInterface and stores the returned
     * User.Pin as the entity; get_pin_fail is the fallback.
     */
    public static RestResult getPin(PinGeneration pin) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            User.Pin result = service.getPin(pin);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_pin_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Fetches the doctors matching the filter and stores them with setRestList rather than as an
     * entity, so callers must read the list side of the result. The fallback is the generic
     * get_fail.
     */
    public static RestResult getDoctorListByFilter(DoctorFilter filter) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            List<DoctorInfo> result = service.getDoctorListByFilter(filter);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Patient-side counterpart of login. It goes through PatientInterface with a PatientSecure
     * body and shares login_fail as the fallback message.
     */
    public static RestResult loginPatientUser(PatientSecure patientUser) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            LoginResult loginUserResult = service.login(patientUser);
            restResult.setRestEntity(loginUserResult);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.login_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Registers a patient via PatientInterface.registerByPhonecell with a PatientBase body; the
     * fallback register_fail matches user registration.
     */
    public static RestResult registerPatientUser(PatientBase user) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result registerResult = service.registerByPhonecell(user);
            restResult.setRestEntity(registerResult);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.register_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * PIN-based password change for a patient through PatientInterface, with the fallback
     * changepwd_fail.
     */
    public static RestResult changePatientPasswordWithPin(PatientSecure user) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result result = service.changePasswordWithPin(user);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.changepwd_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Old-password change for a patient through PatientInterface, with the same body type and
     * fallback as the PIN variant.
     */
    public static RestResult changePatientPasswordWithOldpassword(PatientSecure user) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result result = service.changePasswordWithOldpassword(user);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.changepwd_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * PIN request for a patient. It returns the same User.Pin type as getPin, but from
     * PatientInterface.
     */
    public static RestResult getPatientPin(PinGeneration pin) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            User.Pin result = service.getPin(pin);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_pin_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads a full user profile by id. The long is passed to the service unchanged, so no check is
     * made here on its value.
     */
    public static RestResult getUserProfileFullById(long userId) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            User.UserProfileFull result = service.getUserProfileFullById(userId);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_user_profile_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Sends the whole profile to the update endpoint and stores the server's Result; the fallback
     * is update_user_profile_fail.
     */
    public static RestResult updateUserProfileFullById(User.UserProfileFull profile) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            Result result = service.updateUserProfileFullById(profile);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.update_user_profile_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Reads the audit state with no argument. As with every other call, the interceptor's id and
     * session_id headers go with the request when a session file exists.
     */
    public static RestResult getUserAuditState() {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            UserAuditResult result = service.getUserAuditState();
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Submits an audit application with a file attached as a TypedFile. The stream is handed to
     * the service as given, and the fallback message is operate_fail.
     */
    public static RestResult createUserAuditApplication(UserAudit userAudit, TypedFile stream) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            Result result = service.createUserAuditApplication(userAudit, stream);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Asks UserInterface for the latest Android app version, passing the caller's version code;
     * the AppVersion reply becomes the entity.
     */
    public static RestResult getLatestAndroidAppVersion(int myVersionCode) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            AppVersion result = service.getLatestAndroidAppVersion(myVersionCode);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Same version check, but through PatientInterface for the patient side of the API.
     */
    public static RestResult getPatientLatestAndroidAppVersion(int myVersionCode) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            AppVersion result = service.getLatestAndroidAppVersion(myVersionCode);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Fetches data changed since lastUpdateTime as a UserLatestData entity. The timestamp is
     * forwarded unchanged, so its unit must match what the server expects.
     */
    public static RestResult getLatestData(long lastUpdateTime) {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            UserLatestData result = service.getLatestData(lastUpdateTime);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Patient version of the incremental fetch, returning PatientLatestData from PatientInterface.
     */
    public static RestResult getPatientLatestData(long lastUpdateTime) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            PatientLatestData result = service.getLatestData(lastUpdateTime);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Fetches data for one patient since lastFetchTime. It returns the same PatientLatestData type
     * as getPatientLatestData but takes an explicit patient id.
     */
    public static RestResult getAllData(long patientId, long lastFetchTime) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            PatientLatestData result = service.getAllData(patientId, lastFetchTime);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Reads a SyncTime from UserInterface. It takes no arguments and relies on the interceptor's
     * headers.
     */
    public static RestResult getLatestUpdateTime() {
        RestResult restResult = new RestResult();

        try {
            UserInterface service = getRestAdapter().create(UserInterface.class);
            SyncTime result = service.getLatestUpdateTime();
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Patient-side SyncTime read through PatientInterface.
     */
    public static RestResult getPatientLatestUpdateTime() {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            SyncTime result = service.getLatestUpdateTime();
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists full patient profiles for a provider id. The boxed Long is passed through, so a null
     * id reaches the service call unchecked.
     */
    public static RestResult getPatientProfileListByProviderId(Long providerId) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            List<PatientFull> result = service.getPatientProfileListByProviderId(providerId);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_patient_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads one patient profile as a PatientFull entity; get_patient_fail is the fallback, as for
     * the list call above.
     */
    public static RestResult getPatientProfileById(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            PatientFull result = service.getPatientProfileById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_patient_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a patient profile and keeps the server's Result; create_patient_fail is the
     * fallback.
     */
    public static RestResult createPatientProfile(PatientFull patient) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result result = service.createPatientProfile(patient);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.create_patient_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a patient profile by id; delete_patient_fail is the fallback.
     */
    public static RestResult deletePatientProfileById(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result result = service.deletePatientProfileById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_patient_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a patient profile with the full PatientFull body; update_patient_fail is the
     * fallback.
     */
    public static RestResult updatePatientProfileById(PatientFull patient) {
        RestResult restResult = new RestResult();

        try {
            PatientInterface service = getRestAdapter().create(PatientInterface.class);
            Result result = service.updatePatientProfileById(patient);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.update_patient_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists a patient's records through PatientRecordInterface and stores them as the result list.
     */
    public static RestResult getRecordListByPatientId(Long patientId) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            List<Record> result = service.getRecordListByPatientId(patientId);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads one record. Its fallback, rest_error_code_2102, is the same id handleError sets when
     * the server reports code 2102, so a failure with an unlisted code still shows that message.
     */
    public static RestResult getRecordById(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Record result = service.getRecordById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2102);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a record. The fallback rest_error_code_2103 matches handleError's mapping for server
     * code 2103.
     */
    public static RestResult createRecord(Record record) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Result result = service.createRecord(record);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2103);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a record by id with the fallback rest_error_code_2105. If the server replies with
     * code 2106, handleError sets the result back to true even though the call threw.
     */
    public static RestResult deleteRecord(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Result result = service.deleteRecord(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2105);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a record. The fallback rest_error_code_2107 matches the server code of the same
     * number.
     */
    public static RestResult updateRecordById(Record record) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Result result = service.updateRecordById(record);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2107);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists the documents of a record. It reuses rest_error_code_2102 as its fallback, the same
     * message as getRecordById.
     */
    public static RestResult getDocumentListByRecordId(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            List<Document> result= service.getDocumentListByRecordId(id);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2102);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads one document with the fallback rest_error_code_2112. A server reply with code 2112
     * gives the same message and also marks the result successful, so a caller checking only the
     * flag sees true although setRestEntity was never called.
     */
    public static RestResult getDocumentById(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Document result = service.getDocumentById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2112);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Uploads a document with its file as a TypedFile and stores the Document the server returns,
     * not a plain Result.
     */
    public static RestResult createDocument(Document doc, TypedFile stream) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Document result = service.createDocument(doc, stream);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.create_document_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a document's content; the fallback is update_document_fail.
     */
    public static RestResult updateDocumentContentById(Document doc) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Result result = service.updateDocumentContentById(doc);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.update_document_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a document by id. The fallback rest_error_code_2111 matches server code 2111.
     */
    public static RestResult deleteDocument(Long id) {
        RestResult restResult = new RestResult();

        try {
            PatientRecordInterface service = getRestAdapter().create(PatientRecordInterface.class);
            Result result = service.deleteDocument(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.rest_error_code_2111);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists calendar events for a provider through CalendarInterface and stores them as the result
     * list.
     */
    public static RestResult getCalendarEventByProviderId(Long providerId) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            List<CalendarEvent> result = service.getCalendarEventByProviderId(providerId);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists calendar events for a category id, with the same list handling and get_fail fallback
     * as the provider lookup.
     */
    public static RestResult getCalendarEventListByCategoryId(Long categoryId) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            List<CalendarEvent> result = service.getCalendarEventListByCategoryId(categoryId);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads one calendar event as the entity.
     */
    public static RestResult getCalendarEventById(Long id) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            CalendarEvent result = service.getCalendarEventById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a calendar event. The fallback save_fail is shared with the update call.
     */
    public static RestResult createCalendarEvent(CalendarEvent event) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            Result result = service.createCalendarEvent(event);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.save_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a calendar event by id; the fallback is delete_fail.
     */
    public static RestResult deleteCalendarEvent(Long id) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            Result result = service.deleteCalendarEvent(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a calendar event, with the same save_fail fallback as create.
     */
    public static RestResult updateCalendarEventById(CalendarEvent event) {
        RestResult restResult = new RestResult();

        try {
            CalendarInterface service = getRestAdapter().create(CalendarInterface.class);
            Result result = service.updateCalendarEventById(event);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.save_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Sends feedback through FeedbackInterface; the fallback is save_fail.
     */
    public static RestResult createFeedback(Feedback feedback) {
        RestResult restResult = new RestResult();

        try {
            FeedbackInterface service = getRestAdapter().create(FeedbackInterface.class);
            Result result = service.createFeedback(feedback);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.save_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists doctor-patient links for a provider through FollowDoctorPatientInterface. The result
     * list holds DoctorPatient items, not patient profiles.
     */
    public static RestResult getPatientListByProviderId(Long id) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            List<DoctorPatient> result = service.getPatientListByProviderId(id);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Reverse lookup of the call above: DoctorPatient links for a patient id.
     */
    public static RestResult getProviderListByPatientId(Long id) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            List<DoctorPatient> result = service.getProviderListByPatientId(id);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Fetches DoctorPatient links newer than lastFetchTime, passing the timestamp through
     * unchanged.
     */
    public static RestResult getLatestPatients(Long lastFetchTime) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            List<DoctorPatient> result = service.getLatestPatients(lastFetchTime);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Provider-side counterpart of getLatestPatients, with the same timestamp handling.
     */
    public static RestResult getLatestProviders(Long lastFetchTime) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            List<DoctorPatient> result = service.getLatestProviders(lastFetchTime);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Loads one DoctorInfo by id through the follow interface rather than UserInterface.
     */
    public static RestResult getDoctorInfoById(Long id) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            DoctorInfo result = service.getDoctorInfoById(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a follow link from the DoctorPatient body; the fallback is operate_fail.
     */
    public static RestResult createFollow(DoctorPatient follow) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            Result result = service.createFollow(follow);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a follow link by id; the fallback is delete_fail.
     */
    public static RestResult deleteFollow(Long id) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            Result result = service.deleteFollow(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Confirms a follow link by sending the whole DoctorPatient body; the fallback is
     * operate_fail.
     */
    public static RestResult confirmFollow(DoctorPatient follow) {
        RestResult restResult = new RestResult();

        try {
            FollowDoctorPatientInterface service = getRestAdapter().create(FollowDoctorPatientInterface.class);
            Result result = service.confirmFollow(follow);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists a patient's blood pressure readings through BloodPressureInterface and stores them as
     * the result list.
     */
    public static RestResult getBloodPressureListByPatientId(Long id) {
        RestResult restResult = new RestResult();

        try {
            BloodPressureInterface service = getRestAdapter().create(BloodPressureInterface.class);
            List<BloodPressure> result = service.getBloodPressureListByPatientId(id);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a reading. Create and update share operate_fail as their fallback, while delete uses
     * delete_fail.
     */
    public static RestResult createBloodPressure(BloodPressure bloodPressure) {
        RestResult restResult = new RestResult();

        try {
            BloodPressureInterface service = getRestAdapter().create(BloodPressureInterface.class);
            Result result = service.createBloodPressure(bloodPressure);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a reading by id.
     */
    public static RestResult deleteBloodPressure(Long id) {
        RestResult restResult = new RestResult();

        try {
            BloodPressureInterface service = getRestAdapter().create(BloodPressureInterface.class);
            Result result = service.deleteBloodPressure(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a reading with the full BloodPressure body.
     */
    public static RestResult updateBloodPressure(BloodPressure bloodPressure) {
        RestResult restResult = new RestResult();

        try {
            BloodPressureInterface service = getRestAdapter().create(BloodPressureInterface.class);
            Result result = service.updateBloodPressure(bloodPressure);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a prescription through PrescriptionInterface; the fallback is operate_fail.
     */
    public static RestResult createPrescription(Prescription prescription) {
        RestResult restResult = new RestResult();

        try {
            PrescriptionInterface service = getRestAdapter().create(PrescriptionInterface.class);
            Result result = service.createPrescription(prescription);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a prescription by id; the fallback is delete_fail.
     */
    public static RestResult deletePrescription(Long id) {
        RestResult restResult = new RestResult();

        try {
            PrescriptionInterface service = getRestAdapter().create(PrescriptionInterface.class);
            Result result = service.deletePrescription(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a prescription; the fallback is operate_fail.
     */
    public static RestResult updatePrescription(Prescription prescription) {
        RestResult restResult = new RestResult();

        try {
            PrescriptionInterface service = getRestAdapter().create(PrescriptionInterface.class);
            Result result = service.updatePrescription(prescription);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a risk assessment through RiskAssessInterface. The RiskAssess type comes from the
     * assessment package, not the entity package.
     */
    public static RestResult createRiskAssess(RiskAssess data) {
        RestResult restResult = new RestResult();

        try {
            RiskAssessInterface service = getRestAdapter().create(RiskAssessInterface.class);
            Result result = service.createRiskAssess(data);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes a risk assessment by id; the fallback is delete_fail.
     */
    public static RestResult deleteRiskAssess(Long id) {
        RestResult restResult = new RestResult();

        try {
            RiskAssessInterface service = getRestAdapter().create(RiskAssessInterface.class);
            Result result = service.deleteRiskAssess(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.delete_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Updates a risk assessment; the fallback is operate_fail.
     */
    public static RestResult updateRiskAssess(RiskAssess data) {
        RestResult restResult = new RestResult();

        try {
            RiskAssessInterface service = getRestAdapter().create(RiskAssessInterface.class);
            Result result = service.updateRiskAssess(data);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Registers push notification info with the server; the fallback is operate_fail.
     */
    public static RestResult pushNotificationRegister(PushNotificationInfo pushInfo) {
        RestResult restResult = new RestResult();

        try {
            PushNotificationInfoInterface service = getRestAdapter().create(PushNotificationInfoInterface.class);
            Result result = service.pushNotificationRegister(pushInfo);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Sends an instant message with an attached file and stores the InstantMessage the server
     * returns as the entity.
     */
    public static RestResult sendInstantMessage(InstantMessage message, TypedFile stream) {
        RestResult restResult = new RestResult();

        try {
            InstantMessageInterface service = getRestAdapter().create(InstantMessageInterface.class);
            InstantMessage result = service.sendInstantMessage(message, stream);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Deletes an instant message by id. Unlike the other deletes, its fallback is operate_fail
     * rather than delete_fail.
     */
    public static RestResult deleteInstantMessage(Long id) {
        RestResult restResult = new RestResult();

        try {
            InstantMessageInterface service = getRestAdapter().create(InstantMessageInterface.class);
            Result result = service.deleteInstantMessage(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Fetches messages newer than lastFetchTime as a list; the fallback is get_fail.
     */
    public static RestResult getLatestInstantMessageList(Long lastFetchTime) {
        RestResult restResult = new RestResult();

        try {
            InstantMessageInterface service = getRestAdapter().create(InstantMessageInterface.class);
            List<InstantMessage> result = service.getLatestInstantMessageList(lastFetchTime);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Pages backwards through the messages exchanged with one peer. The peer, updateTime and rows
     * arguments go to the service as given, and this method keeps no paging state, so any cursor
     * for the next page must come from the caller.
     */
    public static RestResult getOldPagedInstantMessageList(Long peer, Long updateTime, Long rows) {
        RestResult restResult = new RestResult();

        try {
            InstantMessageInterface service = getRestAdapter().create(InstantMessageInterface.class);
            List<InstantMessage> result = service.getOldPagedInstantMessageList(peer, updateTime, rows);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Forward counterpart of the call above, with the same three pass-through arguments.
     */
    public static RestResult getNewPagedInstantMessageList(Long peer, Long updateTime, Long rows) {
        RestResult restResult = new RestResult();

        try {
            InstantMessageInterface service = getRestAdapter().create(InstantMessageInterface.class);
            List<InstantMessage> result = service.getNewPagedInstantMessageList(peer, updateTime, rows);
            restResult.setRestList(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.get_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Uploads an avatar image and stores the AvatarImageUrl reply as the entity.
     */
    public static RestResult uploadAvatarImage(TypedFile stream) {
        RestResult restResult = new RestResult();

        try {
            AvatarImageInterface service = getRestAdapter().create(AvatarImageInterface.class);
            AvatarImageUrl result = service.uploadAvatarImage(stream);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Creates a notification task through NotificationTaskInterface; the fallback is operate_fail.
     */
    public static RestResult createNotificationTask(NotificationTask notificationTask) {
        RestResult restResult = new RestResult();

        try {
            NotificationTaskInterface service = getRestAdapter().create(NotificationTaskInterface.class);
            Result result = service.createNotificationTask(notificationTask);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Cancels a notification task by id; the fallback is operate_fail.
     */
    public static RestResult cancelNotificationTask(Long id) {
        RestResult restResult = new RestResult();

        try {
            NotificationTaskInterface service = getRestAdapter().create(NotificationTaskInterface.class);
            Result result = service.cancelNotificationTask(id);
            restResult.setRestEntity(result);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Lists notification tasks for a recipient, passing offset and rows through. Unlike the other
     * list calls, its fallback is operate_fail, not get_fail.
     */
    public static RestResult getNotificationTaskList(String to, Long offset, Long rows) {
        RestResult restResult = new RestResult();

        try {
            NotificationTaskInterface service = getRestAdapter().create(NotificationTaskInterface.class);
            List<NotificationTask> resultList = service.getNotificationTaskList(to, offset, rows);
            restResult.setRestList(resultList);

        } catch (RetrofitError cause) {
            restResult.setResult(false);
            restResult.setMsgID(R.string.operate_fail);
            handleError(cause, restResult);
        }
        return restResult;
    }

    /**
     * Refines a failed RestResult from the RetrofitError by checking the network cause first, then
     * the HTTP status, then the server's error body. It never clears the fallback message the
     * caller set; it only replaces it when a rule matches.
     */
    protected static void handleError(RetrofitError cause, RestResult result) {
        // The trace is printed for every failure, before any mapping.
        cause.printStackTrace();

        // Timeouts and refused connections have no response to inspect, so the method returns
        // early with network_fail and skips the status and body checks.
        if (cause.getCause() instanceof SocketTimeoutException
                || cause.getCause() instanceof ConnectException) {
            result.setMsgID(R.string.network_fail);
            return;
        }

        // With no response, as for other I/O failures, the caller's fallback stays the only
        // message.
        if (cause.getResponse() != null) {
            // http response status code
            if (cause.getResponse().getStatus() == 401) {
                // This is only provisional: a recognised code in the body below overwrites it. For
                // example, a 401 carrying code 1003 ends with rest_error_code_1003, while a 401
                // with an unlisted code keeps rest_error_code_401.
                result.setMsgID(R.string.rest_error_code_401);
            }

            // server returned error
            try {
                // Converts the error body into a RestError. If the body cannot be converted, the
                // exception is caught below and the message set so far stays.
                RestError error = (RestError) cause.getBodyAs(RestError.class);
                // A null here means there is nothing to map, so nothing more is set or logged.
                if (error != null) {
                    // Codes with no case fall to the default branch and leave the message from the
                    // fallback or the 401 check unchanged.
                    switch (error.getCode()) {
                        // Each 5xxx code in this block maps to the same message as the 1xxx code
                        // with the same last digits; for example, both 5004 and 1004 give
                        // rest_error_code_1004.
                        case 1001:
                        case 5001:
                            result.setMsgID(R.string.rest_error_code_1001);
                            break;
                        case 1002:
                        case 5002:
                            result.setMsgID(R.string.rest_error_code_1002);
                            break;
                        case 1003:
                        case 5003:
                            result.setMsgID(R.string.rest_error_code_1003);
                            break;
                        case 1004:
                        case 5004:
                            result.setMsgID(R.string.rest_error_code_1004);
                            break;
                        case 1005:
                        case 5005:
                            result.setMsgID(R.string.rest_error_code_1005);
                            break;
                        case 1006:
                        case 5006:
                            result.setMsgID(R.string.rest_error_code_1006);
                            break;
                        case 1007:
                        case 5007:
                            result.setMsgID(R.string.rest_error_code_1007);
                            break;
                        case 1008:
                        case 5008:
                            result.setMsgID(R.string.rest_error_code_1008);
                            break;
                        case 1009:
                        case 5009:
                            result.setMsgID(R.string.rest_error_code_1009);
                            break;

                        // Each 2xxx code maps one-to-one to the message of the same number, with
                        // no 5xxx alias.
                        case 2001:
                            result.setMsgID(R.string.rest_error_code_2001);
                            break;
                        case 2002:
                            result.setMsgID(R.string.rest_error_code_2002);
                            break;
                        case 2003:
                            result.setMsgID(R.string.rest_error_code_2003);
                            break;
                        case 2004:
                            result.setMsgID(R.string.rest_error_code_2004);
                            break;
                        case 2005:
                            result.setMsgID(R.string.rest_error_code_2005);
                            break;
                        case 2006:
                            result.setMsgID(R.string.rest_error_code_2006);
                            // 2006 is one of three codes, with 2106 and 2112, that set the result
                            // back to true. The caller then sees success although the call raised
                            // a RetrofitError and no entity or list was stored.
                            result.setResult(true);
                            break;
                        case 2007:
                            result.setMsgID(R.string.rest_error_code_2007);
                            break;
                        case 2101:
                            result.setMsgID(R.string.rest_error_code_2101);
                            break;
                        case 2102:
                            result.setMsgID(R.string.rest_error_code_2102);
                            break;
                        case 2103:
                            result.setMsgID(R.string.rest_error_code_2103);
                            break;
                        case 2105:
                            result.setMsgID(R.string.rest_error_code_2105);
                            break;
                        case 2106:
                            result.setMsgID(R.string.rest_error_code_2106);
                            // Reverts the failure flag, as for 2006.
                            result.setResult(true);
                            break;
                        case 2107:
                            result.setMsgID(R.string.rest_error_code_2107);
                            break;
                        case 2109:
                            result.setMsgID(R.string.rest_error_code_2109);
                            break;
                        case 2110:
                            result.setMsgID(R.string.rest_error_code_2110);
                            break;
                        case 2111:
                            result.setMsgID(R.string.rest_error_code_2111);
                            break;
                        case 2112:
                            result.setMsgID(R.string.rest_error_code_2112);
                            // Reverts the failure flag, as for 2006; getDocumentById also uses
                            // this message as its fallback.
                            result.setResult(true);
                            break;
                        case 2202:
                            result.setMsgID(R.string.rest_error_code_2202);
                            break;
                        case 2203:
                            result.setMsgID(R.string.rest_error_code_2203);
                            break;
                        case 2205:
                            result.setMsgID(R.string.rest_error_code_2205);
                            break;
                        case 2206:
                            result.setMsgID(R.string.rest_error_code_2206);
                            break;
                        case 2207:
                            result.setMsgID(R.string.rest_error_code_2207);
                            break;
                        case 2208:
                            result.setMsgID(R.string.rest_error_code_2208);
                            break;

                        // Codes 6010 to 6013 likewise have no 5xxx alias.
                        case 6010:
                            result.setMsgID(R.string.rest_error_code_6010);
                            break;
                        case 6011:
                            result.setMsgID(R.string.rest_error_code_6011);
                            break;
                        case 6012:
                            result.setMsgID(R.string.rest_error_code_6012);
                            break;
                        case 6013:
                            result.setMsgID(R.string.rest_error_code_6013);
                            break;
                        default:
                            break;
                    }

                    // Built for every parsed error body, including codes that changed nothing
                    // above.
                    String log = "invoke rest service Failure! errorCode:" + error.getCode() + ";Mesage:" + error.getErrorDetails();


                    // Written both to standard output and to the Android log under the RestClient
                    // tag.
                    System.out.println(log);
                    android.util.Log.e("RestClient", log);
                }
            } catch (Exception e) {
                // A failure while converting or mapping the body is printed and logged here rather
                // than passed on, which leaves the message set so far in place.
                e.printStackTrace();
                android.util.Log.e("RestClient", e.getMessage());
            }
        }
    }

}

/*
 * Static helpers that each wrap a few library calls: string assembly through StringBuilder, small
 * integer and floating-point formulas, Android logging and preferences, Thrift struct framing,
 * Picasso request setup and Connect SDK error posting. No method keeps state between calls.
 * Several take a caller's StringBuilder, append to it and return its full contents, so any text
 * already in that builder comes back too.
 */
package app.common.util;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.JsonReader;
import android.util.Log;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Channel;
import app.transport.connect.WhisperLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.webos.lgcast.common.utils.Logger;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

public class CommonUtils {

    /**
     * Pairs each key with the int that follows it in the argument list, except that the first int
     * belongs to the first key: putIntEntries(1, m, "a", 2, "b", 3, "c", 4, "d") stores a=1, b=2,
     * c=3, d=4. Values are boxed to Integer, and a repeated key keeps the later value.
     */
    public static void putIntEntries(int paramInt1, HashMap paramHashMap, String paramString1, int paramInt2, String paramString2, int paramInt3, String paramString3, int paramInt4, String paramString4) {
        paramHashMap.put(paramString1, paramInt1);
        paramHashMap.put(paramString2, paramInt2);
        paramHashMap.put(paramString3, paramInt3);
        paramHashMap.put(paramString4, paramInt4);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * reporting no failure.
     */
    public static void putBooleanPreference(SharedPreferences paramSharedPreferences, String paramString, boolean paramBoolean) {
        SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
        localEditor.putBoolean(paramString, paramBoolean);
        localEditor.apply();
    }

    /**
     * The tag is the last argument, and the message is the first argument followed by the int:
     * ("count=", 3, "Tag") logs "count=3" under Tag.
     */
    public static void logWarningWithInt(String paramString1, int paramInt, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramInt);
        Log.w(paramString2, localStringBuilder.toString());
    }

    /**
     * The + operator joins a null string as the text "null" rather than failing.
     */
    public static void notifyStatus(String paramString1, String paramString2, Consumer<String> paramTarget) {
        paramTarget.accept(paramString1 + paramString2);
    }

    public static void logWarningTagged(String paramString1, String paramString2, String paramString3) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        Log.w(paramString3, localStringBuilder.toString());
    }

    /**
     * Joins the first two arguments into the message and hands it to WhisperLogger.debug, with the
     * third argument as the tag and the throwable.
     */
    public static void logError(String paramString1, String paramString2, String paramString3, Throwable paramThrowable) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        WhisperLogger.debug(paramString3, localStringBuilder.toString(), paramThrowable);
    }

    /**
     * Writes only the struct header; the field stop and struct end are left to the caller.
     */
    public static void writeString(String paramString, TProtocol paramOutput) throws TException {
        paramOutput.writeStructBegin(new TStruct(paramString));
    }

    /**
     * Computes p5 + p4 * (p2 * p1 + p3) in long arithmetic, wrapping on overflow: (1, 2, 3, 4, 5)
     * gives 5 + 4 * (2 + 3) = 25.
     */
    public static long mixLongs(long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5) {
        return paramLong5 + paramLong4 * (paramLong2 * paramLong1 + paramLong3);
    }

    /**
     * Writes a complete struct with no fields, in the order the Thrift protocol expects: header,
     * field stop, then end.
     */
    public static void writeStringAndFlush(String paramString, TProtocol paramOutput) throws TException {
        paramOutput.writeStructBegin(new TStruct(paramString));
        paramOutput.writeFieldStop();
        paramOutput.writeStructEnd();
    }

    public static void addFourStrings(ArrayList paramArrayList, String paramString1, String paramString2, String paramString3, String paramString4) {
        paramArrayList.add(paramString1);
        paramArrayList.add(paramString2);
        paramArrayList.add(paramString3);
        paramArrayList.add(paramString4);
    }

    /**
     * Only configures the request; nothing is fetched until the caller runs it, for example with
     * into. The two ints are resource ids shown while loading and on failure.
     */
    public static RequestCreator buildRequest(Channel paramChannel, Picasso paramLoader, int paramInt1, int paramInt2) {
        RequestCreator localRequest = paramLoader.load(paramChannel.getImage());
        localRequest.placeholder(paramInt1);
        localRequest.error(paramInt2);
        return localRequest;
    }

    /**
     * The first int only sets the builder's initial capacity and is not part of the text, so
     * concatMixed5(16, "w=", 3, " h=", 4) returns "w=3 h=4". A negative capacity throws
     * NegativeArraySizeException.
     */
    public static String concatMixed5(int paramInt1, String paramString1, int paramInt2, String paramString2, int paramInt3) {
        StringBuilder localStringBuilder = new StringBuilder(paramInt1);
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramInt2);
        localStringBuilder.append(paramString2);
        localStringBuilder.append(paramInt3);
        return localStringBuilder.toString();
    }

    /**
     * As above, the int sets capacity only.
     */
    public static String concatWithCapacity(int paramInt, String paramString1, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder(paramInt);
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        return localStringBuilder.toString();
    }

    public static String concatThreeWithCapacity(int paramInt, String paramString1, String paramString2, String paramString3) {
        StringBuilder localStringBuilder = new StringBuilder(paramInt);
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        localStringBuilder.append(paramString3);
        return localStringBuilder.toString();
    }

    /**
     * Returns the next property name; JsonReader throws if the next token is not a name.
     */
    public static String readName(JsonReader paramJsonReader) throws IOException {
        return paramJsonReader.nextName();
    }

    /**
     * Returns p4 + p3 * (p1 - p2): (5, 2, 3, 1) gives 1 + 3 * 3 = 10.
     */
    public static float lerpScaled(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        return paramFloat4 + paramFloat3 * (paramFloat1 - paramFloat2);
    }

    /**
     * Caps p3 * (p1 + p2) at p4: (2, 3, 4, 15) gives min(20, 15) = 15. The product is computed in
     * int and can wrap before the cap applies.
     */
    public static int minScaledSum(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return Math.min(paramInt3 * (paramInt1 + paramInt2), paramInt4);
    }

    /**
     * Appends the view's id to the caller's builder, which keeps the change, and returns
     * everything in it.
     */
    public static String appendViewId(RecyclerView paramRecyclerView, StringBuilder paramStringBuilder) {
        paramStringBuilder.append(paramRecyclerView.getId());
        return paramStringBuilder.toString();
    }

    /**
     * Appends the reader's current JSON path to the caller's builder and returns its whole text.
     */
    public static String appendValue(com.google.gson.stream.JsonReader paramColorInt, StringBuilder paramStringBuilder) {
        paramStringBuilder.append(paramColorInt.getPath());
        return paramStringBuilder.toString();
    }

    /**
     * Because the builder is created from the first string, a null first argument throws
     * NullPointerException, while later null strings are appended as "null".
     */
    public static String concatStringInt(String paramString, int paramInt) {
        StringBuilder localStringBuilder = new StringBuilder(paramString);
        localStringBuilder.append(paramInt);
        return localStringBuilder.toString();
    }

    public static String concatStringIntString(String paramString1, int paramInt, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append(paramInt);
        localStringBuilder.append(paramString2);
        return localStringBuilder.toString();
    }

    public static String concatMixed4(String paramString1, int paramInt1, String paramString2, int paramInt2) {
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append(paramInt1);
        localStringBuilder.append(paramString2);
        localStringBuilder.append(paramInt2);
        return localStringBuilder.toString();
    }

    public static String concatLong(String paramString, long paramLong) {
        StringBuilder localStringBuilder = new StringBuilder(paramString);
        localStringBuilder.append(paramLong);
        return localStringBuilder.toString();
    }

    public static String concatLongSandwich(String paramString1, long paramLong, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append(paramLong);
        localStringBuilder.append(paramString2);
        return localStringBuilder.toString();
    }

    public static String concatWithObject(String paramString1, Object paramValue, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append(paramValue);
        localStringBuilder.append(paramString2);
        return localStringBuilder.toString();
    }

    public static String concatStrings(String paramString, String paramString1) {
        StringBuilder localStringBuilder = new StringBuilder(paramString);
        localStringBuilder.append(paramString1);
        return localStringBuilder.toString();
    }

    public static String concatThreeStrings(String paramString1, String paramString2, String paramString3) {
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append(paramString2);
        localStringBuilder.append(paramString3);
        return localStringBuilder.toString();
    }

    /**
     * Multiplies before dividing, and int division truncates toward zero: (7, 3, 2, 1) gives 21 /
     * 2 + 1 = 11. A zero divisor throws ArithmeticException.
     */
    public static int scaleAndOffset(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        return paramInt1 * paramInt2 / paramInt3 + paramInt4;
    }

    /**
     * Appends to the caller's builder: with a builder holding "n=", the call (sb, 5, "px") returns
     * "n=5px".
     */
    public static String appendIntAndString(StringBuilder paramStringBuilder, int paramInt, String paramString) {
        paramStringBuilder.append(paramInt);
        paramStringBuilder.append(paramString);
        return paramStringBuilder.toString();
    }

    public static String appendTwo(StringBuilder paramStringBuilder, String paramString1, String paramString2) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        return paramStringBuilder.toString();
    }

    public static String appendThree(StringBuilder paramStringBuilder, String paramString1, String paramString2, String paramString3) {
        paramStringBuilder.append(paramString1);
        paramStringBuilder.append(paramString2);
        paramStringBuilder.append(paramString3);
        return paramStringBuilder.toString();
    }

    /**
     * Each newBuilder method returns the builder itself, so the caller can keep appending before
     * calling toString.
     */
    public static StringBuilder newBuilder(String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString);
        return localStringBuilder;
    }

    public static StringBuilder newBuilderWithInt(String paramString1, int paramInt, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramInt);
        localStringBuilder.append(paramString2);
        return localStringBuilder;
    }

    public static StringBuilder newBuilderWithLong(String paramString1, long paramLong, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramLong);
        localStringBuilder.append(paramString2);
        return localStringBuilder;
    }

    public static StringBuilder newBuilderPair(String paramString1, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        return localStringBuilder;
    }

    public static StringBuilder newBuilderTriple(String paramString1, String paramString2, String paramString3) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString1);
        localStringBuilder.append(paramString2);
        localStringBuilder.append(paramString3);
        return localStringBuilder;
    }

    /**
     * Logs first, so the message is written whether or not the returned builder is used; the
     * builder starts with only the third argument.
     */
    public static StringBuilder debugLogAndBuild(String paramString1, Object[] paramArrayOfObject, String paramString2) {
        Logger.debug(paramString1, paramArrayOfObject);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString2);
        return localStringBuilder;
    }

    /**
     * String.valueOf on a null string yields "null", so lengthPlus(null, 2) returns 6 and
     * lengthPlus("abc", 5) returns 8.
     */
    public static int lengthPlus(String paramString, int paramInt) {
        return String.valueOf(paramString).length() + paramInt;
    }

    public static StringBuilder errorLogAndBuild(String paramString1, Object[] paramArrayOfObject, String paramString2) {
        Logger.error(paramString1, paramArrayOfObject);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString2);
        return localStringBuilder;
    }

    /**
     * The stream link as the players request it; the caller appends the session token.
     */
    public static String eLink(String link) {
        // Returns its argument unchanged, null included.
        return link;
    }

    /**
     * The color is a packed ARGB int; a zero alpha byte makes the window background transparent.
     */
    public static void setWindowBackgroundColor(int paramColor, Window paramWindow) {
        ColorDrawable localColorDrawable = new ColorDrawable(paramColor);
        paramWindow.setBackgroundDrawable(localColorDrawable);
    }

    /**
     * Wraps the code, message and payload in a ServiceCommandError and passes it to Util.postError
     * for delivery to the listener.
     */
    public static void postServiceError(int paramInt, String paramString, Object paramObject, ResponseListener paramResponseListener) {
        Util.postError(paramResponseListener, new ServiceCommandError(paramInt, paramString, paramObject));
    }
}

/*
 * Links the device to a Firebase Auth account and to a Firestore document in the "users"
 * collection. The document key is deviceId followed by JsGuideV.cityKeySuffix[cityIndex], so each
 * city has its own document. The auth email adds emailSuffix to the same key, and the password is
 * the first six characters of deviceId. The document holds counters "pi", the install count, and
 * "pp", the level. manageUsersDocAtStart reads the document, bumps pi, and writes level, state and
 * install count into local user row "1" through DataRepository.updateUser.
 * manageUsersDocAfterStart only adopts a remote pp level of 2 or more. All work happens in async
 * callbacks, after the calling method returns.
 */
package com.js.guide.firenze;

import android.content.ContentValues;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserAccounts {

	/**
	 * Shared static that createUser overwrites and its callback reads. signInUser uses its own
	 * local instead.
	 */
	private static String userEmail = " ";
	private static String emailSuffix = ".359";

	/**
	 * deviceId needs at least six characters or substring throws, and cityIndex must be a valid
	 * index into cityKeySuffix.
	 */
	public static void createUser(String deviceId) {

		userEmail= deviceId+JsGuideV.cityKeySuffix[JsGuideV.cityIndex]+emailSuffix+"@users.example";
		String password = deviceId.substring(0, 6);
		FirebaseAuth auth = FirebaseAuth.getInstance();
		Log.d("JS", "Users createUsers init user= "+userEmail);

		auth.createUserWithEmailAndPassword(userEmail,
				password).addOnCompleteListener
				(new OnCompleteListener<AuthResult>() {

					@Override
					public void onComplete(@NonNull Task<AuthResult> task1) {
						Log.d("JS", "Users createUsers listener user= "+userEmail);
						// The outcome is only logged; nothing is retried and no state changes.
						if (task1.isSuccessful()) {
							FirebaseUser myuser = auth.getCurrentUser();
							String result = myuser.getUid();
							Log.d("JS", "Users createUsers user= "+myuser+" uid = " + result);

						} else {
							Log.d("", "Users createUsers Signup Error onCancelled" +
									(FirebaseAuthException) task1.getException().getCause());
						}

					}
		});

	}



	/**
	 * set replaces the whole document, so an existing pi and pp are reset to the values put here.
	 */
	public static void createUserDocument(String deviceId) {

			// Create a new user
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			Map<String, Object> pois = new HashMap<>();
			pois.put("pi", Integer.valueOf(1));
			pois.put("pp", Integer.valueOf(0));
			if (JsGuideV.appLevel == 2)
				pois.put("pp", Integer.valueOf(0));


			// Add a new document for the device
			db.collection("users").document(deviceId + JsGuideV.cityKeySuffix[JsGuideV.cityIndex]).set(pois)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void avoid) {

							Log.d("JS", "DocumentSnapshot successfully written!");
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.w("JS", "Error writing document", e);
						}
					});

	}


	/**
	 * FieldValue.increment adds nl to field uinstall on the server. If the document is missing,
	 * the update fails and the failure handler creates it. Example: field "pp" with nl 2 on a
	 * missing document gives {pi: 1, pp: 2}.
	 */
	public static void incrementUserField(final String deviceId, final String uinstall, final int nl) {

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		DocumentReference washingtonRef = db.collection("users").document(deviceId + JsGuideV.cityKeySuffix[JsGuideV.cityIndex]);
		washingtonRef
				.update(uinstall, FieldValue.increment(nl))
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void avoid) {
						Log.d("JS", "DocumentSnapshot successfully written!");
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.w("JS", "Error writing document", e);
						// A missing document is recognized only by this message text, matched in
						// lower case. Any other failure is just printed.
						if ((e.getMessage().toLowerCase()).indexOf("no document to update") != -1) {

							// create document
							Map<String, Object> pois = new HashMap<>();
							FirebaseFirestore db = FirebaseFirestore.getInstance();
							pois.put("pi", Integer.valueOf(1));
							pois.put(uinstall, Integer.valueOf(nl));

							// This write has no listeners, so its result is not reported.
							db.collection("users").document(deviceId + JsGuideV.cityKeySuffix[JsGuideV.cityIndex]).set(pois);
							System.out.println("I found the keyword");
						} else {
							System.out.println("unknown error ");
						}
					}
				});
	}

	/**
	 * Example: remote pp 5 sets JsGuideV.appLevel to 5 but stores univeau 3 with uetat 2. A pp of
	 * 0 or 1 changes nothing, and install counts are never touched here.
	 */
	public static void manageUsersDocAfterStart(final String deviceId) {

		Log.d("JS", "UsersDB manageUsersDocAfterStart 0");

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		// Create a reference to the users collection
		CollectionReference usersDbRef = db.collection("users");

		final DocumentReference docRef = usersDbRef.document(deviceId + JsGuideV.cityKeySuffix[JsGuideV.cityIndex]);
		docRef.get()
				.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
					@Override
					public void onSuccess(DocumentSnapshot document) {

						// getData returns null when the document does not exist.
						Map<String, Object> userInfo = document.getData();

						// if the doc exists, take over the app level stored in pp

						if (userInfo != null) {

								int nl=0;
								if (userInfo.get("pp") != null) {
									nl = (int) Integer.parseInt(userInfo.get("pp").toString());

									Log.d("JS", "UsersDB manageUsersDocAfterStart get ok result= " + document.getData());
									Log.d("JS", "UsersDB manageUsersDocAfterStart get pp= " + nl);

									if (nl >= 2) { // niveau pack need  level transfert from remote  doc
										Log.d("JS", "UsersDB manageUsersDocAfterStart get pp= " + nl);
										JsGuideV.appLevel = nl;

										ContentValues values = new ContentValues();
										values.put("uetat", 2);
										if (nl > 3) values.put("univeau", 3);
										else values.put("univeau", nl);
										DataRepository.updateUser("1", values);
									}
								}

						}
						// A missing document is recreated with pi 1 and pp 0; the local row is
						// left unchanged.
						if (userInfo == null) {
							Log.d("JS", "Error writing document not found ? recreate");
							createUserDocument(deviceId);
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.d("JS", "Error writing document", e);
					}
				});


	}// manageUsersDocAfterStart()

	/**
	 * Runs the full start-up sync. The local row and JsGuideV.appLevel are updated inside the
	 * callbacks, not before this method returns.
	 */
	public static void manageUsersDocAtStart(final String deviceId) {

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		// Create a reference to the users collection
		CollectionReference usersDbRef = db.collection("users");

		final DocumentReference docRef = usersDbRef.document(deviceId + JsGuideV.cityKeySuffix[JsGuideV.cityIndex]);
		Log.d("JS", "UsersDB manageUsersDocAtStart init "+deviceId);

		docRef.get()
				.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
					@Override
					public void onSuccess(DocumentSnapshot document) {

						Map<String, Object> userInfo = document.getData();
						Log.d("JS", "UsersDB manageUsersDocAfterStart userInfo= "+userInfo);

						// A document without pp falls into the first-time branch below, where
						// createUserDocument overwrites it.
						if ((userInfo!=null) && (userInfo.get("pp") != null)) {

							// doc exists: read its level (pp) and install count (pi)
							int ni2= 0; int istall=0;
							// If pp fails to parse, pi is not parsed either and both stay 0. If
							// only pi fails, the level is kept and the count starts from 0.
							try {ni2 = Integer.parseInt(userInfo.get("pp").toString());
								istall = Integer.parseInt(userInfo.get("pi").toString());}
							catch (Exception e) {
								e.printStackTrace();
							}
							Log.d("JS", "UsersDB manageUsersDocAfterStart exists get pi= "+istall+" __pp = "+ni2);

							// Pack level: the count rises by one, both locally and on the
							// document. Example: pi 3, pp 2 gives local uinstal 4, univeau 2,
							// uetat 2, remote pi 4 and noInstallCount 4.
							if (ni2 >= 2) { // niveau pack detected from remote  doc
								Log.d("JS", "UsersDB manageUsersDocAfterStart exists get pp= "+ni2);
								JsGuideV.appLevel = ni2;

								ContentValues values = new ContentValues();
								values.put("uetat", 2);
								if (ni2 > 3) values.put("univeau", 3);
								else values.put("univeau", ni2);
								istall++;
								values.put("uinstal",istall);
								DataRepository.updateUser("1", values);
								// Writes back the count computed on the device rather than a
								// server-side increment.
								docRef
										.update("pi", istall)
										.addOnSuccessListener(new OnSuccessListener<Void>() {
											@Override
											public void onSuccess(Void avoid) {
												Log.d("JS", "DocumentSnapshot successfully written!");
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											@Override
											public void onFailure(@NonNull Exception e) {
												Log.w("JS", "Error writing document", e);
											}
										});
								JsGuideV.noInstallCount = istall;
							}
							else {// not pack level on remote user doc
								// increment the install count on the doc and store it locally
								int iadd;
								// pi is parsed again here, separately from the parse above. A
								// parse failure counts as 0.
								try {
									iadd = Integer.parseInt(userInfo.get("pi").toString());
								} catch (NumberFormatException e) {
									iadd = 0;
									e.printStackTrace();
								}

								Log.d("JS", "UsersDB manageUsersDocAfterStart exists get pi= "+iadd);
								// If this update fails, the document is recreated, which puts pi
								// back to 1 and pp to 0.
								docRef
										.update("pi", iadd + 1)
										.addOnSuccessListener(new OnSuccessListener<Void>() {
											@Override
											public void onSuccess(Void avoid) {
												Log.d("JS", "DocumentSnapshot successfully written!");
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											@Override
											public void onFailure(@NonNull Exception e) {
												createUserDocument(deviceId);
												Log.w("JS", "Error writing document", e);
											}


										});
								JsGuideV.noInstallCount = iadd+1;

								// Example: pi 0 gives a new count of 1 and level 1, or level 0
								// with uetat 2 when JsGuideV.deviceId starts with "kay". pi 1 or
								// more gives a count of at least 2 and level 0. The prefix check
								// reads JsGuideV.deviceId, not the parameter, and needs at least
								// three characters.
								int ue = 1;
								if (iadd + 1 >= 2)
									JsGuideV.appLevel = 0;
								else {
									if (JsGuideV.deviceId.substring(0, 3).equals("kay")) {
										JsGuideV.appLevel = 0;
										ue=2;
									} else
										JsGuideV.appLevel = 1;
								}

								ContentValues values = new ContentValues();
								values.put("udevid", deviceId);
								values.put("uetat", ue);
								values.put("univeau", JsGuideV.appLevel);
								values.put("uinstal",iadd+1);
								// SimpleDateFormat with only a pattern uses the default locale, so
								// the month abbreviation follows the device language.
								String ndate = new SimpleDateFormat("dd MMM yyyy HH mm").format(Calendar.getInstance().getTime());
								values.put("ufirstdate", ndate);
								DataRepository.updateUser("1", values);

							}
						} else { // no doc data yet: first time
							// First time: uinstal is 1, and uetat/univeau are 2/0 for a "kay"
							// prefix and 1/1 otherwise. JsGuideV.appLevel is set to 1 in both
							// cases.
							Log.d("JS", "UsersDB manageUsersDocAfterStart new");
							createUserDocument(deviceId);
							ContentValues values = new ContentValues();
							values.put("udevid", deviceId);
							if (!JsGuideV.deviceId.substring(0, 3).equals("kay")) {
								values.put("uetat", 1);
								values.put("univeau", 1);
							}
							if (JsGuideV.deviceId.substring(0, 3).equals("kay")) {
								values.put("uetat", 2);
								values.put("univeau", 0);
							}
							values.put("uinstal",1);
							String ndate = new SimpleDateFormat("dd MMM yyyy HH mm").format(Calendar.getInstance().getTime());
							values.put("ufirstdate", ndate);
							DataRepository.updateUser("1", values);
							JsGuideV.appLevel = 1;
						}

					}
				})
				.addOnFailureListener(new OnFailureListener() {
					// A failed read is treated like a first install without the "kay" case. The
					// document is recreated and the local row gets state 1, level 1 and install
					// count 1.
					@Override
					public void onFailure(@NonNull Exception e) {

						Log.d("JS", "UsersDB manageUsersDocAtStart Error writing document", e);
						createUserDocument(deviceId);
						ContentValues values = new ContentValues();
						values.put("udevid", deviceId);
						values.put("uetat", 1);
						values.put("univeau", 1);
						values.put("uinstal", 1);
						String ndate = new SimpleDateFormat("dd MMM yyyy HH mm").format(Calendar.getInstance().getTime());
						values.put("ufirstdate", ndate);
						DataRepository.updateUser("1", values);
						JsGuideV.appLevel = 1;
					}
				});


	}// manageUsersDocAtStart()

	/**
	 * Uses the same email and password rules as createUser, so it only succeeds for an account
	 * that createUser made for the same deviceId and city. The result is only logged.
	 */
	public static void signInUser(String deviceId) {

		final String userEmail= deviceId+JsGuideV.cityKeySuffix[JsGuideV.cityIndex]+emailSuffix+"@users.example";
		String password = deviceId.substring(0, 6);
		FirebaseAuth auth = FirebaseAuth.getInstance();
		Log.d("JS", "Users createUsers init signin user= "+userEmail);

		auth.signInWithEmailAndPassword(userEmail, password).addOnCompleteListener
				(new OnCompleteListener<AuthResult>() {

					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.d("JS", "Users createUsers init signin user ok ");
						}
						if (!task.isSuccessful()) {
							Log.d("JS", "Users createUsers init signin user nok " +
									(FirebaseAuthException) task.getException().getCause());
						}
					}
				});


	}



}

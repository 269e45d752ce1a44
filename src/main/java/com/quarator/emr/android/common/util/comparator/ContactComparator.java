/*
 * Sorts contacts by name using Chinese-locale collation. Patients compare by username, or by last
 * name followed by first name when the username is empty. Doctor-patient links compare by the
 * doctor's name.
 */
package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Any object is accepted; pairs that are not both patients or both doctor-patients compare as
 * equal.
 */
public class ContactComparator<T> implements Comparator<T> {
    @Override
    public int compare(final T lhs, final T rhs) {
        CollationKey k1, k2;
        int flag = 0;
        // A Collator for the China locale is fetched on every comparison, so the order follows
        // that locale's collation rules rather than raw char codes.
        Collator cmp = Collator.getInstance(Locale.CHINA);
        if (lhs instanceof PatientEntity && rhs instanceof PatientEntity) {
            String s1 = ((PatientEntity) lhs).getPatient().getUsername();
            // The fallback joins the surname and given name with no separator, e.g. last name "Li"
            // and first name "Ming" give "LiMing".
            if(s1.length() == 0)
                s1 = ((PatientEntity) lhs).getPatient().getLastName() + ((PatientEntity) lhs).getPatient().getFirstName();

            String s2 = ((PatientEntity) rhs).getPatient().getUsername();
            if(s2.length() == 0)
                s2 = ((PatientEntity) rhs).getPatient().getLastName() + ((PatientEntity) rhs).getPatient().getFirstName();

            k1 = cmp.getCollationKey(s1);
            k2 = cmp.getCollationKey(s2);
            flag = k1.compareTo(k2);
        } else if (lhs instanceof DoctorPatientEntity && rhs instanceof DoctorPatientEntity) {
            String s1 = ((DoctorPatientEntity) lhs).getDoctorPatient().getDoctorInfo().getName();
            String s2 = ((DoctorPatientEntity) rhs).getDoctorPatient().getDoctorInfo().getName();
            k1 = cmp.getCollationKey(s1);
            k2 = cmp.getCollationKey(s2);
            flag = k1.compareTo(k2);
        }

        return flag;
    }
}

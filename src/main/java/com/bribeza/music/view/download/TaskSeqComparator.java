/*
 * Orders download task maps by the Short stored under "downloading_task_seq", largest first, for
 * sorting the downloading list.
 */
package com.bribeza.music.view.download;

import java.util.Comparator;
import java.util.Map;

final class TaskSeqComparator implements Comparator {
    final DownloadingFragment fragment;

    TaskSeqComparator(DownloadingFragment downloadingFragment) {
        fragment = downloadingFragment;
    }

    // Orders tasks by descending sequence number; tasks without a valid one compare as equal.
    @Override
    public final int compare(Object obj, Object obj2) {
        int retCode;
        Map task1 = (Map) obj;
        Map task2 = (Map) obj2;
        if (isSeqValid(task1) && isSeqValid(task2)) {
            short preSeq = ((Short) task1.get("downloading_task_seq"))
                    .shortValue();
            short curSeq = ((Short) task2.get("downloading_task_seq"))
                    .shortValue();
            // The comparison is swapped to reverse the order: with task1 at seq 9 and task2 at seq
            // 5, comparing 5 against 9 is negative, so seq 9 sorts first.
            retCode = Integer.valueOf(curSeq).compareTo(Integer.valueOf(preSeq));
        } else {
            retCode = 0;
        }
        return retCode;
    }

    private static boolean isSeqValid(Map task) {
        Object seqObj = task.get("downloading_task_seq");
        // A missing key, or a value of any type other than Short, counts as invalid.
        if (seqObj == null || !(seqObj instanceof Short)) {
            return false;
        }

        return true;
    }
}

/*
 * Parcelable view of a delivery outcome: a value string plus file content, MIME type and
 * extension, implemented by DeliveryResultDto.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcelable;

public interface DeliveryResult extends Parcelable {
    String getValue();

    String getFileContent();

    String getFileMimetype();

    String getFileExtension();
}

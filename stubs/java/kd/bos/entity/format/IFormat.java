// Stand-in for the platform interface kd.bos.entity.format.IFormat: builds a java.text.Format from a user's formats.
package kd.bos.entity.format;

import java.text.Format;

public interface IFormat {
    Format getFormat(FormatObject fo);
}

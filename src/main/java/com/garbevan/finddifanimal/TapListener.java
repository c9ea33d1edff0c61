package com.garbevan.finddifanimal;

import java.util.EventObject;

/**
 * Told of a tap on a TouchImageView, with the tap's place in the picture's own pixels.
 */
public interface TapListener {
    /**
     * tapX and tapY can fall outside the picture when it does not fill the view.
     */
    void TapEventEvent(EventObject event, float tapX, float tapY);
}

/*
 * Tells whether any terminal in the list has exactly the reader's name; an empty list gives false.
 */
package controller;

import java.util.List;

import javax.smartcardio.CardTerminal;

import model.MCardReader;

public class CUtil
{
    public static boolean isCardReaderInList(MCardReader cardReader, List<CardTerminal> cardTerminals)
    {
        for (CardTerminal cardTerminal : cardTerminals)
            if (cardTerminal.getName().equals(cardReader.getName()))
                return true;
        return false;
    }
}

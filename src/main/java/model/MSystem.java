package model;

import controller.Application;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminal;

/**
 * The user object of the tree's root: the card readers last scanned.
 */
public class MSystem
{
    /**
     * Keeps the given list itself; this code makes no copy.
     */
    public void update(List<CardTerminal> cardTerminals)
    { this.cardTerminals = cardTerminals; }

    public String toString()
    { return Application.tr("t.system"); }

    /**
     * Starts empty, so it holds no null until null is passed to update.
     */
    protected List<CardTerminal> cardTerminals = new ArrayList<CardTerminal>();
}

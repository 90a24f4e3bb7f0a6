import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The sprites of the field in ascending draw depth (Sprite.depth), drawn in that order, so the
 * deepest is drawn last, over the others.
 */
public class SpriteList extends Vector {
    public GameArea area;

    public SpriteList(GameArea area) {
        this.area = area;
    }

    // Inserts after the sprites of the same or a lower depth; returns the index used.
    public final int addSprite(Sprite sprite) {
        int i = 0;
        // The <= puts a new sprite after the others of its depth, so it is drawn after them.
        while (i < size() && ((Sprite) elementAt(i)).depth <= sprite.depth) {
            i++;
        }
        insertElementAt(sprite, i);
        return i;
    }

    // Puts the list back in depth order after depths have changed; equal depths keep their order.
    // This and draw hold the list's lock, as Vector's own methods do, since the update timer and
    // paint use the list at once.
    public final synchronized void refresh() {
        // Insertion sort: stable, and close to linear when only a few depths changed.
        for (int i = 1; i < size(); i++) {
            Sprite sprite = (Sprite) elementAt(i);
            int j = i;
            while (j > 0 && ((Sprite) elementAt(j - 1)).depth > sprite.depth) {
                setElementAt(elementAt(j - 1), j);
                j--;
            }
            setElementAt(sprite, j);
        }
    }

    public final synchronized void draw(Graphics g) {
        for (int i = 0; i < size(); i++) {
            // Reset each time, because Sprite.draw narrows the clip to its own cell.
            g.setClip(0, 0, area.width, area.height);
            ((Sprite) elementAt(i)).draw(g);
        }
    }
}

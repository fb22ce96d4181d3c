/*
 * Maps sound choices to integer ids so a selection can be stored as a number and turned back into
 * an enum constant.
 */
package dtt.doulaLaborCoach.Constants;

import android.util.Log;

public class SoundConstants {

    public enum SOUNDTYPE {
        MEDITATE(0),
        WAVES(1),
        BIRDS(2),
        FACEBOOK(3),
        INTRO(4),
        REST(5),
        PUFF(6),
        VOICE(7),
        OWNAUDIO(8),
        THETA(9),
        NOAUDIO(10);

        private int id;

        SOUNDTYPE(int id) {
            this.id = id;

        }
        public  int getId(){
            return id;
        }

        /**
         * Scans the constants for a matching id and logs the hit; an id outside 0 to 10, such as
         * 11, returns null.
         */
        public static SOUNDTYPE getBGWithID(int id){

            for (SOUNDTYPE sound:SOUNDTYPE.values()){
                if (sound.getId()==id) {
                    Log.i("CHECk", "id: " + sound.getId() + ", value: " + sound);
                    return sound;
                }
            }
            return null;
        }
        /**
         * Same lookup as getBGWithID but without logging; callers must handle the null result.
         */
        public static SOUNDTYPE getVoiceWithID(int id) {
            for (SOUNDTYPE sound : SOUNDTYPE.values()) {
                if (sound.getId() == id)
                    return sound;
            }
            return null;
        }
    
    }
}

package dsim.disk;

/** Interface between the DiskComp and the named pin Disk animation */
public interface DiskSim
{

  // Exported types
  // --------------

  /** Drive is stationary */
  public static final int DISK_IDLE  = 0;

  /** Drive is reading */
  public static final int DISK_READ  = 1;

  /** Drive is writing */
  public static final int DISK_WRITE = 2;

  // Methods that implement the DiskInterface

  /**
   * Connect a Named Pin animation.
   * 
   * @param animation Animation instance
   */
  public void connectAnimation(DiskAnimation animation);


  /**
   * Get number of tracks on disk. The head moves from track 0 to the innermost
   * track.
   * 
   * @return Number of tracks
   */
  public int getNrTracks();


  /**
   * Get number of sectors on a track.
   * 
   * @return Number of sectors per track
   */
  public int getNrSectors();


  /**
   * Get current head position.
   * 
   * @return Fractional position from outer track
   */
  public float getCurrentTrack();


  /**
   * Get disk rotation postion.
   * 
   * @return Fractional position of rotation
   */
  public float getCurrentSector();


  /**
   * Get destination (seek) track.
   * 
   * @return Track address
   */
  public int getDestinationTrack();


  /**
   * Get destination (seek) sector.
   * 
   * @return Sector address
   */
  public int getDestinationSector();


  /**
   * Get value of target count register.
   * 
   * @return Target count
   */
  public int getTargetCount();


  /**
   * Get current state of the drive
   * 
   * @return Drive state (see DISK_* constants)
   */
  public int getState();

}
// =========================================================== End-of-Class ====

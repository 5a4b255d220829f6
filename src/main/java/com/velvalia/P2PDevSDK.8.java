package com.velvalia;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.pppp_api.PPPP_APIs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lint warnings for newer API calls are silenced for the whole class, so each such call must keep
 * its own SDK_INT check, as run() does for the download folder.
 */
@SuppressLint("NewApi")
public class P2PDevSDK  extends  P2PDev {
    int photoNumber;
    private  ThreadPlayAudio m_threadPlayAudio = null; //音频播放
    private  ThreadPlayVideo m_threadPlayVideo = null;  //视频        播放

    private ThreadDownload m_threadDownload = null; //下载

    private ThreadZenreLinDownload m_threadZenreLinDownload = null;
    private int frameNumber = 0;


    /**
     * Pulls a sensor-camera event (video or photo) over channel 1, writes it to a .tmp file and
     * renames it once frameNumber frames have arrived.
     */
    class ThreadZenreLinDownload extends Thread{
        /**
         * Both buffers hold 768*1024 bytes; any reported payload larger than that ends the
         * download.
         */
        byte[] pAVData = new byte[ 768*1024];
        byte[] pAVDataTmp = new byte[768*1024];

        int arrReadTmp[] = new int[1];
        int nRecvSize[] = new int[1];
        int nCurStreamIOType=0;
        int nRet;
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();//包頭


        public ThreadZenreLinDownload (int eventType) {
            super();
            this.eventType = eventType;
        }

        /**
         * Reads until pNetSize[0] bytes are in pNetBuf or a stop rule fires; returns the last
         * PPPP_Read result. arrReadTmp is sent as the wanted size and comes back as the size
         * actually read.
         */
        int readDataFromRemote(int handleSession ,byte channelID ,byte[] pNetBuf ,int[] pNetSize ,int timeOut)   {
            int nRet = -1;
            int nReadPos = 0;
            int nErrCnt = 0;
            int nTimeOutCnt = 0;

            while(nReadPos < pNetSize[0]) {
                // Asks only for the remainder, so a 4-byte request that gets 1 byte asks for 3
                // next time.
                arrReadTmp[0] = pNetSize[0] - nReadPos;

                nRet = PPPP_APIs.PPPP_Read(handleSession, channelID, pAVDataTmp , arrReadTmp , timeOut);
                try {
                    // A returned size past the end of pNetBuf throws here, and the read stops with
                    // nothing more copied.
                    System.arraycopy(pAVDataTmp,0,pNetBuf,nReadPos,arrReadTmp[0]);
                }catch(Exception ex) {
                    Log.e("read AV data","out of buffer size");
                    break;
                }

                nReadPos += arrReadTmp[0];
                // Once stopThread has cleared bRecving, two failed reads in a row give up,
                // reporting nRecvSize -2 and result -3.
                if (this.bRecving == false) {
                    if(nRet == 0){
                        nErrCnt = 0;
                    }else{
                        nErrCnt++;
                    }


                    if (nErrCnt >= 2) {
                        nRecvSize[0] = -2;
                        nRet = -3;
                        break;//timeout
                    }

                }
                else {
                    // While receiving, a timeout is retried without limit; any other result,
                    // success included, leaves the loop after this one read.
                    if(nRet == PPPP_APIs.ERROR_PPPP_TIME_OUT) {
                        if(m_nAVDataChannel == 1){//realtime AV
                            // Counts from 1 to 10 and starts over.
                            if(nTimeOutCnt >= 10){
                                nTimeOutCnt = 0;
                            }
                            nTimeOutCnt++;
                        }
                        continue;
                    }
                    break;
                }

            }

            return nRet;
        }

        @Override
        public void run() {
            super.run();

            File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/record");
            // Above Android Q the app's own Downloads folder is used, but only when a context is
            // set; otherwise the shared external "record" folder stays.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                if (P2PDev.mContext != null) {
                    sdCardFile = new File(P2PDev.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record");
                }
            }

            if(!sdCardFile.exists()) {
                try {
                    // If mkdir fails without an exception, the stream below fails to open and the
                    // stack trace is only printed.
                    sdCardFile.mkdir();
                }
                catch(SecurityException e) {
                    return;
                }
            }

            final Calendar c = Calendar.getInstance();
            // File names come from the playback time in local time, so two downloads of one event
            // share a name.
            c.setTimeInMillis(m_playbackUTCTime);


            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getDefault());

            String path = sdCardFile.getAbsoluteFile().toString()+"/" ;
            // Data goes to a .tmp name first, so a partial file never has the final .mp4 or .jpg
            // name.
            String fileName = "video_"+ sdf.format(c.getTime()) +".tmp";

            String renameFileName = "video_"+ sdf.format(c.getTime()) +".mp4";
            if(eventType == 1){
                // Photos add photoNumber so several shots of one moment get distinct names.
                fileName = "photo_"+ sdf.format(c.getTime()) + "-" + photoNumber +".tmp";
                renameFileName = "photo_"+ sdf.format(c.getTime()) + "-" + photoNumber +".jpg";
            }

            try {
                P2PDev.m_FileOutput = new FileOutputStream (path+fileName);
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
            }

            // Progress restarts for each run.
            count = 0;


            // bRecving is set when the loop starts; stopThread clears it to end the receive.
            for(bRecving=true; m_bRunning;) {
                // Only channel 1 is read; any other channel spins on continue until m_bRunning
                // turns false.
                if(m_nAVDataChannel == 1) {
                    // Reads the 4 header bytes first; the header gives the stream type and payload
                    // size.
                    nRecvSize[0] = 4;
                    nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);

                    // A size of -1 ends the loop; -2 from a failed read after stop goes on to the
                    // checks below.
                    if(nRecvSize[0] == -1)
                    {
                        break;
                    }
                    else
                    {
                        // Each closed or invalid session reports 5006 to the listener and stops
                        // the download.
                        if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_TIMEOUT) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: Session TimeOUT! " +nRet+","+m_devID);
                            break;
                        } else if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: Session Remote Close! " + nRet +","+m_devID);
                            break;
                        }
                        else if (nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_CALLED) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: myself called PPPP_Close! "+ nRet);
                            break;
                        }else if(nRet == PPPP_APIs.ERROR_PPPP_INVALID_SESSION_HANDLE){
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                            break;
                        }
                    }

                    if(nRecvSize[0] > 0) {
                        pStreamIOHead.setData(pAVData);

                        nCurStreamIOType = pStreamIOHead.getStreamIOType();
                        // The payload size from the header replaces the header size for the second
                        // read.
                        nRecvSize[0] = pStreamIOHead.getDataSize();
                        if(nRecvSize[0] > pAVData.length) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("====ThreadZenreLinDownload, nRecvSize>768*1024, nCurStreamIOType="+nCurStreamIOType);
                            break;
                        }

                        //接收音頻流或視頻流
                        nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);

                        if(nRecvSize[0] == -1)
                        {
                            break;
                        }else
                        {
                            if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_TIMEOUT) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: Session TimeOUT! "+m_devID);
                                break;
                            } else if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: Session Remote Close! "+m_devID);
                                break;
                            }else if (nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_CALLED) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: myself called PPPP_Close!");
                                break;
                            }else if(nRet == PPPP_APIs.ERROR_PPPP_INVALID_SESSION_HANDLE){
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                                break;
                            }
                        }

                        // Stopping during the payload read drops that frame.
                        if(nRecvSize[0] > 0 &&  m_bRunning==true && bRecving == true) {
                            //解密
                            if(enableAES)
                                DecryptPacket(nCurStreamIOType,pAVData,nRecvSize[0]);
                            if(nRecvSize[0] > 768*1024) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType="+nCurStreamIOType);
                                break;
                            }

                            // Only types 2 and 5 are written; other types are read and dropped.
                            if(nCurStreamIOType == 2 ||
                                    nCurStreamIOType == 5) {

                                // Shifts out the 16-byte header, so the size passed on is
                                // nRecvSize minus 16.
                                System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);//去掉包头

                                m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);
                                count++;

                                // download progress in percent
                                byte[] aa = new byte[12];
                                Arrays.fill(aa,(byte)0);
                                aa[0] = 15;
                                // Percentage of frames received: 30 of 120 frames gives 25.
                                aa[2] = (byte) (count * 100 / frameNumber);
                                updateRecvIOCtrl(8,aa);

                                // Each frame is written as soon as it is queued, so the fifo stays
                                // near empty.
                                byte[] entry = m_fifoFile.removeHead();
                                if(entry != null ){
                                    try {
                                        P2PDev.m_FileOutput.write(entry);
                                    } catch (IOException e1) {
                                        System.out.println("ThreadZenreLinDownload"+ " " +" m_FileOutput.write fail");
                                        e1.printStackTrace();
                                    }
                                }

                                // Completion is judged by frame count alone; the loop ends only
                                // after the last frame.
                                if(count == frameNumber){
                                    m_bDownloadEnd = true;
                                    {//写文件结束
                                        try {
                                            P2PDev.m_FileOutput.close();
                                            System.out.println(fileName + " Close ThreadDownload, FILE_num=" + m_fifoFile.getNum());
                                        } catch (IOException e1) {
                                            System.out.println(fileName + " Close ThreadDownload Fail:" + e1.toString());
                                        }
                                        //write file end
                                        File from = new File(sdCardFile,fileName);
                                        File to = new File(sdCardFile,renameFileName);
                                        // m_bDownloadEnd was just set, so the rename branch is the
                                        // one taken here.
                                        if(m_bDownloadEnd == true){
                                            boolean renameOK = from.renameTo(to);
                                            System.out.println(fileName + " rename to " + renameFileName + " renameOK=" + renameOK);
                                        }else{
                                            boolean deleteOK = from.delete();
                                            System.out.println(fileName + " Delete completed=" + deleteOK);
                                        }

                                        // download finished
                                        byte[] aa1 = new byte[12];
                                        Arrays.fill(aa1,(byte)0);
                                        // Code 20 tells the listener the download finished; 15
                                        // carries progress.
                                        aa1[0] = 20;
                                        updateRecvIOCtrl(8,aa1);

                                        break;

                                    }
                                }

                            }
                        }
                    }

                } else {
                    continue;
                }
                // After stop, a failed read checks the channel buffer and leaves the loop.
                if(!this.bRecving) {
                    if(nRet < 0) {
                        int[] readSize = new int[1] ;
                        int[] writeSize =new int [1];
                        int checkRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, readSize, writeSize);
                        System.out.println( "   ThreadZenreLinDownload: PPPP_Check_Buffer] ReadSize[0]=" + writeSize[0] + ", ret=" + checkRet);
                        break;
                    }
                    long nExitTickSpan = (System.currentTimeMillis() - nExitTick0);
                    System.out.println("....ThreadZenreLinDownload  nExitTickSpan="+nExitTickSpan);
                    // After 8 seconds without exit only the channel is logged; nothing is closed
                    // here.
                    if(nExitTickSpan >= 8000) {//8秒後仍未退出
                        switch(m_nAVDataChannel) {
                            case 3:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = PLAYBACK");
                                break;
                            case 4:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = DOWNLOAD");
                                break;
                            case 1:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = Realtime AV");
                                break;
                        }
                    }
                }
            }//end For

            // 最後結束
            m_threadZenreLinDownload = null;
            try {
                // Frees the playback threads when this is not a live-channel job; otherwise the
                // download thread is told to stop.
                if((m_bGetRealPic == false)&&(m_nAVDataChannel != 1))
                {
                    if(m_threadPlayAudio != null)
                        m_threadPlayAudio.bPlaying = false;
                    if(m_threadPlayVideo != null)
                        m_threadPlayVideo.bPlaying = false;
                }
                else
                {
                    if(m_threadDownload != null)
                        m_threadDownload.bDownloading = false;
                }

            }catch(NullPointerException e)
            {

            }


            System.out.println("===ThreadZenreLinDownload exit."+m_devID);

        }
        /**
         * Set again by stopThread; the 8-second span in run() is measured from it.
         */
        long nExitTick0 = System.currentTimeMillis();
        volatile boolean bRecving = false;//初始false

        int count = 0;
        private int eventType;//0: video  1:Photo


        /**
         * Blocks the caller until run() returns; if run() is stuck in a read, the caller waits
         * with it.
         */
        public void stopThread() {
            bRecving = false;
            nExitTick0 = System.currentTimeMillis();
            try {
                if(isAlive())
                {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadZenreLinDownload, 2, stopThread()");

            }catch(NullPointerException e){

            }
        }
        long audioDataCount = 0;
        long lastAudioClock = 0;
        long videoDataCount = 0;
        long lastVideoClock = 0;

    }

}

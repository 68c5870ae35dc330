# Local grammar: one grammar tag a line, "tag <name> [<data slot> ...]".
tag command
tag contact Contact
tag app Apps
tag music Song Singer Album
tag video Video
tag fm Channel
tag audio
tag city City
tag nav Poi
tag setting Setting
tag custom Custom
tag confirm
tag scene Scene
tag scene_grid
tag scene_episode
tag scene_number
tag scene_page
tag scene_channel
tag scenecallback_common
tag scenecallback_list
tag scenecallback_movie
tag scenecallback_history
tag scenecallback_collection
tag scenecallback_multiple
